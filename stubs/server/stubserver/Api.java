// Server replacement: one endpoint; returns a String (sent as is), a byte[] (a file) or an Object turned into JSON.
package stubserver;

public interface Api {
	Object handle(Req r) throws Exception;
}
