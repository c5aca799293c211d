/*
 * Server stand-in: common/email, the mail the console sends (alarm list's e-mail button and other
 * e-mail dialogs). The stand-in sends no mail: the store keeps each one in its outbox.
 */
package standin.server;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

class MailOutbox
{
    private MailOutbox()
    {
    }

    /** Keeps the mail of an email request: its addresses and the body's subject and text. */
    static void send(Store store, HttpServletRequest req) throws IOException
    {
        char[][] mail = (char[][])StandInServlet.readBody(req);
        store.outbox.add(new String[] {req.getParameter("to"), req.getParameter("cc"), req.getParameter("from"),
            new String(mail[0]), new String(mail[1])});
    }
}
