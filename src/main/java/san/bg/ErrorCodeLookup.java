package san.bg;

import java.util.ArrayList;
import java.util.List;

import san.ab.Reflector;

public class ErrorCodeLookup {
    private static final int[] EXTENDED_TYPES = new int[]{1, 2, 3, 7};
    private static final int[] DEFAULT_TYPES = new int[]{1, 2, 3};

    /**
     * Types 1, 2 and 3.
     */
    public static List<ActionType> getDefaultCodes() {
        return collectCodes(DEFAULT_TYPES);
    }

    /**
     * Returns null when the type is unknown or its class does not create an ActionType.
     */
    public static ActionType getCodeByType(int type) {
        ActionKind actionByType = ActionKind.getActionByType(type);
        if (actionByType != null) {
            return toCode(actionByType.actionClazzName);
        }
        return null;
    }

    /**
     * Like the default codes, plus type 7.
     */
    public static List<ActionType> getExtendedCodes() {
        return collectCodes(EXTENDED_TYPES);
    }

    /**
     * An empty type array gives null, not an empty list. Types that do not resolve are left out,
     * so the list can be shorter than the array.
     */
    private static List<ActionType> collectCodes(int[] types) {
        if (types.length == 0) {
            return null;
        } else {
            List<ActionType> list = new ArrayList<>();
            for (int type : types) {
                ActionType errorCode = getCodeByType(type);
                if (errorCode != null) {
                    list.add(errorCode);
                }
            }
            return list;
        }
    }

    /**
     * The class is created through its no-argument constructor. Any result that is not an ActionType
     * gives null.
     */
    public static ActionType toCode(String name) {
        Object instance = Reflector.createInstance(name, null, new Class[0]);
        return instance instanceof ActionType ? (ActionType) instance : null;
    }
}
