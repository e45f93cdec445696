package san.bg;

import java.util.ArrayList;
import java.util.List;

import san.ab.Reflector;

public class ActionTypeLookup {
    private static final int[] EXTENDED_TYPES = new int[]{1, 2, 3, 7};
    private static final int[] DEFAULT_TYPES = new int[]{1, 2, 3};

    /**
     * Types 1, 2 and 3.
     */
    public static List<ActionType> getDefaultActionTypes() {
        return collectActionTypes(DEFAULT_TYPES);
    }

    /**
     * Returns null when the type is unknown or its class does not create an ActionType.
     */
    public static ActionType getActionTypeByType(int type) {
        ActionKind actionByType = ActionKind.getActionByType(type);
        if (actionByType != null) {
            return toActionType(actionByType.actionClazzName);
        }
        return null;
    }

    /**
     * Like the default action types, plus type 7.
     */
    public static List<ActionType> getExtendedActionTypes() {
        return collectActionTypes(EXTENDED_TYPES);
    }

    /**
     * An empty type array gives null, not an empty list. Types that do not resolve are left out,
     * so the list can be shorter than the array.
     */
    private static List<ActionType> collectActionTypes(int[] types) {
        if (types.length == 0) {
            return null;
        } else {
            List<ActionType> list = new ArrayList<>();
            for (int type : types) {
                ActionType actionType = getActionTypeByType(type);
                if (actionType != null) {
                    list.add(actionType);
                }
            }
            return list;
        }
    }

    /**
     * The class is created through its no-argument constructor. Any result that is not an ActionType
     * gives null.
     */
    public static ActionType toActionType(String name) {
        Object instance = Reflector.createInstance(name, null, new Class[0]);
        return instance instanceof ActionType ? (ActionType) instance : null;
    }
}
