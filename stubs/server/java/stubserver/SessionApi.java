/* Stand-in backend (see StubServer): endpoints of one part of the app. */
package stubserver;

class SessionApi {

    static void register(StubServer s) {
    }
}
