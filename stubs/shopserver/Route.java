// Stand-in for the shop's server (not part of the app): one endpoint's handler.
package shopserver;

public interface Route {
    Response handle(Request request) throws Exception;
}
