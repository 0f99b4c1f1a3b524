// Stand-in, in this project, for the m.framework utility library (ShareSDK): one part of an HTTP body.
package m.framework.network;

public abstract class HTTPPart {

    public HTTPPart() {
    }
}
