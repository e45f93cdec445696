package san.result;

/**
 * The result of an ad load that an error record's builder can carry (san.report.AdRecord.Builder);
 * nothing reads a member of it yet.
 */
public class AdResult {
}
