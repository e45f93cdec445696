package san.fullscreen;

/**
 * Template full-screen view (types 7 and 22): a native ad drawn as the native card.
 */
public class TemplateFullScreen extends NativeFullScreen {
}
