/*
 * Stand-in for HibernateUtil of the host manager's database layer (com.ca.sam.manager.hibernate),
 * which is not in this repository. Hands on to Hibernate: the session factory is built from the
 * hibernate.properties and hibernate.cfg.xml found on the class path (the database connection),
 * with the CIStaging and Clazz records mapped.
 */
package com.ca.sam.manager.hibernate;

import java.util.List;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

public final class HibernateUtil {

    private static SessionFactory sessionFactory;

    private HibernateUtil() {
    }

    public static synchronized SessionFactory getSessionFactory() {
        if (sessionFactory == null) {
            Configuration configuration = new Configuration();
            if (HibernateUtil.class.getClassLoader().getResource("hibernate.cfg.xml") != null) {
                configuration.configure();
            }
            configuration.addAnnotatedClass(CIStaging.class).addAnnotatedClass(Clazz.class);
            sessionFactory = configuration.buildSessionFactory();
        }
        return sessionFactory;
    }

    /**
     * The staging record of the CI instance, or null. A null tenant or a negative connector ID
     * matches any; of several records the one with the lowest CIID is given.
     */
    public static CIStaging isExistingStagingCI(String instanceID, String tenantID, int connectorID) {
        Session session = getSessionFactory().openSession();
        try {
            String hql = "from CIStaging where instanceId = :instance"
                    + (tenantID != null ? " and tenantID = :tenant" : "")
                    + (connectorID >= 0 ? " and connectorID = :connector" : "")
                    + " order by ciId";
            org.hibernate.query.Query<CIStaging> query = session.createQuery(hql, CIStaging.class);
            query.setParameter("instance", instanceID);
            if (tenantID != null) {
                query.setParameter("tenant", tenantID);
            }
            if (connectorID >= 0) {
                query.setParameter("connector", connectorID);
            }
            List<CIStaging> list = query.setMaxResults(1).list();
            return list.isEmpty() ? null : list.get(0);
        } finally {
            session.close();
        }
    }

    /** The CI class with the ID, or null. */
    public static Clazz lookupCIClazz(int classID) {
        Session session = getSessionFactory().openSession();
        try {
            return session.get(Clazz.class, classID);
        } finally {
            session.close();
        }
    }
}
