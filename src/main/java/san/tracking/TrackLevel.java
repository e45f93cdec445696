package san.tracking;

/**
 * The level at which san.mediation.Tracker tracks an action; no level is named by a caller yet.
 */
public enum TrackLevel {
}
