// Stand-in for the messenger framework's TLObject: the base of its requests and answers.
package org.telegram.messenger;

public class TLObject {
}
