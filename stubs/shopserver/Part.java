// Stand-in for the shop's server (not part of the app): one part's endpoints, registered in Parts.ALL.
package shopserver;

public interface Part {
    void register(ShopServer server);
}
