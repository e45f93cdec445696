/*
 * Lazily created singleton that maps an ad source type to a new full-screen view, with types 2 and
 * 4 getting NativeFullScreen.
 */
package san.fullscreen;

public class ViewFactory {

    private static ViewFactory instance;

    private ViewFactory() {

    }

    /**
     * The lock is taken only while no instance exists, and the second check stops two threads from
     * both creating one.
     */
    public static ViewFactory getInstance() {
        if (instance == null) {
            synchronized (ViewFactory.class) {
                if (instance == null) {
                    instance = new ViewFactory();
                }
            }
        }
        return instance;
    }

    // Maps the ad source type to its full-screen view.
    public BaseFullScreen createView(int adSourceType) {
        // Unlisted types return null.
        switch (adSourceType) {
            case 7:
            case 22:
                return new TemplateFullScreen();
            case 5:
                return new SingleImageFullScreenView();
            case 3:
                return new WebFullScreen();
            case 2:
            case 4:
                return new NativeFullScreen();
            default:
                return null;
        }
    }
}
