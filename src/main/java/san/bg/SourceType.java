package san.bg;

/**
 * Where a click came from: WEB is a navigation inside a web ad's page.
 */
public enum SourceType {
    WEB
}
