/*
 * Server stand-in: the messages the server sends to every client (com.rendato.ClientMessageDataModel,
 * read in the console's messages dialog). The data file's <client-message sender="..." text="..."/>
 * elements are told to each client as it signs in; Store.sendClientMessage adds one for every client.
 */
package standin.server;

import com.rendato.spectrum.app.util.common.ClientMessageUpdate;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

final class ClientMessages
{
    private ClientMessages()
    {
    }

    static ClientMessageUpdate.Message message(String sender, String text)
    {
        ClientMessageUpdate.Message m = new ClientMessageUpdate.Message();
        m.sender = sender;
        m.message = text;
        return m;
    }

    /** The data file's client-message elements. */
    static List<ClientMessageUpdate.Message> read(Element root)
    {
        List<ClientMessageUpdate.Message> list = new ArrayList<>();
        for (Object o : root.getChildren("client-message"))
            list.add(message(((Element)o).getAttributeValue("sender"), ((Element)o).getAttributeValue("text")));
        return list;
    }

    /**
     * A client's pending message update: ClientMessageUpdate takes its messages only when built, so
     * the pending one gathers them and hands a plain ClientMessageUpdate of them to the poll.
     */
    static class Pending extends ClientMessageUpdate
    {
        private static final long serialVersionUID = 1L;
        private final List<Message> pending = new ArrayList<>();

        Pending()
        {
            super(null);
        }

        void add(Message m)
        {
            pending.add(m);
        }

        @Override
        public Message[] getMessages()
        {
            return pending.toArray(new Message[0]);
        }

        @Override
        public void clear()
        {
            pending.clear();
        }

        @Override
        public boolean empty()
        {
            return pending.isEmpty();
        }

        @Override
        public Object clone()
        {
            ClientMessageUpdate update = new ClientMessageUpdate(getMessages());
            update.setStatus(getStatus());
            update.setMoreData(hasMoreData());
            return update;
        }
    }
}
