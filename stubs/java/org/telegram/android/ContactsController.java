// Stand-in for the messenger framework's ContactsController: only its phone-book Contact record.
package org.telegram.android;

import java.util.ArrayList;

public class ContactsController {
    public static class Contact {
        public String first_name;
        public String last_name;
        public ArrayList<String> phones = new ArrayList<>();
    }
}
