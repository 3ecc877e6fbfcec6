// Stand-in for the messenger framework's TLRPC: the data classes this app reads and sends.
package org.telegram.messenger;

import java.util.ArrayList;

public class TLRPC {
    public static class User extends TLObject {
        public int id;
        public long access_hash;
        /**
         * Names and phone start as empty strings in this stub; the framework's User leaves them
         * null.
         */
        public String first_name = "";
        public String last_name = "";
        public String phone = "";
    }

    public static class TL_error extends TLObject {
        public int code;
        public String text;
    }

    public static class TL_inputPhoneContact extends TLObject {
        public long client_id;
        public String first_name;
        public String last_name;
        public String phone;
    }

    public static class TL_contacts_importContacts extends TLObject {
        public ArrayList<TL_inputPhoneContact> contacts = new ArrayList<>();
        public boolean replace;
    }

    public static class TL_contacts_importedContacts extends TLObject {
        public ArrayList<User> users = new ArrayList<>();
    }

    public static class TL_inputUserForeign extends TLObject {
        public int user_id;
        public long access_hash;
    }

    public static class TL_users_getFullUser extends TLObject {
        public TL_inputUserForeign id;
    }

    public static class TL_userFull extends TLObject {
        public User user;
        public String real_first_name;
        public String real_last_name;
    }
}
