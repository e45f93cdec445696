/*
 * Lazily created singleton that maps an ad source type to a new full-screen view; unlike
 * ViewFactory, it sends types 2 and 4 to TemplateFullScreen.
 */
package san.fullscreen;

public class TemplateViewFactory {

    private static TemplateViewFactory instance;

    private TemplateViewFactory() {

    }

    /**
     * Double-checked locking creates the single instance on first use.
     */
    public static TemplateViewFactory getInstance() {
        if (instance == null) {
            synchronized (TemplateViewFactory.class) {
                if (instance == null) {
                    instance = new TemplateViewFactory();
                }
            }
        }
        return instance;
    }

    // Maps the ad source type to its full-screen view.
    public BaseFullScreen createView(int adSourceType) {
        // Each call returns a fresh view; unlisted types return null, so callers must handle that.
        switch (adSourceType) {
            case 7:
            case 22:
            case 2:
                return new TemplateFullScreen();
            case 5:
                return new SingleImageFullScreenView();
            case 3:
                return new WebFullScreen();
            case 4:
                return new TemplateFullScreen();
            default:
                return null;
        }

    }
}
