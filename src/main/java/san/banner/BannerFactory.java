package san.banner;

/**
 * Factory to create Banner Object according to the ad type
 */
public class BannerFactory {

    private static BannerFactory instance;

    private BannerFactory() {
    }

    public static BannerFactory getInstance() {
        if (instance == null) {
            synchronized (BannerFactory.class) {
                if (instance == null) {
                    instance = new BannerFactory();
                }
            }
        }
        return instance;
    }

    /**
     * create an Banner Object according to the ad type
     *
     * @param adType the type of the Banner
     * @return the banner, or null for an unsupported type
     */
    public AbsBaseBanner createBanner(int adType) {
        // Types 1 and 15 share GenericBanner. Any other type returns null, so callers must check
        // the result before using it.
        switch (adType) {
            case 1:
            case 15:
                return new GenericBanner();
            case 3:
                return new HtmlBanner();
            case 5:
                return new SingleImageBanner();
            default:
                return null;
        }
    }
}
