package san.bg;

import java.util.ArrayList;
import java.util.List;

import san.ab.ReflectUtils;

public class ErrorCodeLookup {
    private static final int[] EXTENDED_TYPES = new int[]{1, 2, 3, 7};
    private static final int[] DEFAULT_TYPES = new int[]{1, 2, 3};

    /**
     * Types 1, 2 and 3.
     */
    public static List<AdAction> getDefaultCodes() {
        return collectCodes(DEFAULT_TYPES);
    }

    /**
     * Returns null when the type is unknown or its class does not create an AdAction.
     */
    public static AdAction getCodeByType(int type) {
        ActionType actionByType = ActionType.getActionByType(type);
        if (actionByType != null) {
            return toCode(actionByType.actionClazzName);
        }
        return null;
    }

    /**
     * Like the default codes, plus type 7.
     */
    public static List<AdAction> getExtendedCodes() {
        return collectCodes(EXTENDED_TYPES);
    }

    /**
     * An empty type array gives null, not an empty list. Types that do not resolve are left out,
     * so the list can be shorter than the array.
     */
    private static List<AdAction> collectCodes(int[] types) {
        if (types.length == 0) {
            return null;
        } else {
            List<AdAction> list = new ArrayList<>();
            for (int type : types) {
                AdAction errorCode = getCodeByType(type);
                if (errorCode != null) {
                    list.add(errorCode);
                }
            }
            return list;
        }
    }

    /**
     * The class is created through its no-argument constructor. Any result that is not an AdAction
     * gives null.
     */
    public static AdAction toCode(String name) {
        Object instance = ReflectUtils.newInstance(name, null, new Class[0]);
        return instance instanceof AdAction ? (AdAction) instance : null;
    }
}
