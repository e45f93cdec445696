package san.bg;

/**
 * The action classes by action type number.
 */
public enum ActionKind {
    WEB_INTERNAL(3, "com.brivatix.mads.action.actiontype.ActionTypeWebInternal");

    public final int type;
    public final String actionClazzName;

    ActionKind(int type, String actionClazzName) {
        this.type = type;
        this.actionClazzName = actionClazzName;
    }

    /**
     * Null for a type with no action class.
     */
    public static ActionKind getActionByType(int type) {
        for (ActionKind kind : values()) {
            if (kind.type == type) {
                return kind;
            }
        }
        return null;
    }
}
