/*
 * Builds a checker from a security string through ModelPrivilegeSecurity and checks the
 * permissions it gives users holding given community names, along with the static validators for
 * security and community strings.
 */
package com.rendato.spectrum.app.util.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Security strings ("|" or, "&amp;" and, parentheses over community names) and community strings
 * ("name,level" separated by ";"), through ModelPrivilegeSecurity.
 */
class SecurityStringTest {

    @Test
    void securityStringGrantsByCommunity() throws Exception {
        ModelPrivilegeSecurity security = new ModelPrivilegeSecurity(null, ModelPrivilegeSecurity.ATTRIBUTE_NAME);
        // "1a2b" alone meets the left side of "|"; "noc,ops" holds both names of the "&" group;
        // "noc" alone meets neither side and gets 0. The "admin" user also gets 2.
        SecurityChecker checker = security.getSecurityChecker("1a2b | (ops & noc)");
        assertEquals(2, checker.getPermissions(new UserSecurity("1a2b")));
        assertEquals(2, checker.getPermissions(new UserSecurity("noc,ops")));
        assertEquals(0, checker.getPermissions(new UserSecurity("noc")));
        assertEquals(2, checker.getPermissions(new UserSecurity("admin")));
    }

    @Test
    void malformedSecurityStrings() {
        assertTrue(ModelPrivilegeSecurity.isValidSecurityString("a|(b&c)"));
        assertFalse(ModelPrivilegeSecurity.isValidSecurityString("a|"));
        assertFalse(ModelPrivilegeSecurity.isValidSecurityString("(a|b"));
        assertFalse(ModelPrivilegeSecurity.isValidSecurityString("a)"));
        // Rejected: a trailing operator, an unclosed or unmatched parenthesis, and two names with
        // no operator between them.
        assertFalse(ModelPrivilegeSecurity.isValidSecurityString("a b"));
    }

    @Test
    void communityStrings() {
        assertTrue(ModelPrivilegeSecurity.isValidCommunityString("public,1;ops,2"));
        // Each ";"-separated entry must be "name,level" with a numeric level; the name may be
        // numeric, and a trailing ";" leaves an empty entry that fails.
        assertTrue(ModelPrivilegeSecurity.isValidCommunityString("1234,2"));
        assertFalse(ModelPrivilegeSecurity.isValidCommunityString("public"));
        assertFalse(ModelPrivilegeSecurity.isValidCommunityString("public,read"));
        assertFalse(ModelPrivilegeSecurity.isValidCommunityString("public,1;"));
    }
}
