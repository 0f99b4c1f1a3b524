// Stand-in, in this project, for the m.framework utility library (ShareSDK): a view showing a remote image.
package m.framework.ui.widget.asyncview;

public interface AsyncView {

    String getUrl();
}
