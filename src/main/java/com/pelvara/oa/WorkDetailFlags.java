package com.pelvara.oa;

/**
 * The comment form's flag for an item type of WorkDetailActivity (101 report 1, 102 outside
 * attendance 5, 103 task 6, 104 announcement 3, 105 post 4, 106 outdoor 7, 107 schedule 8).
 */
final class WorkDetailFlags {
    private WorkDetailFlags() {
    }

    static int commentFlag(String objectType) {
        int type;
        try {
            type = Integer.parseInt(objectType);
        } catch (NumberFormatException e) {
            return 1;
        }
        switch (type) {
            case 102:
                return 5;
            case 103:
                return 6;
            case 104:
                return 3;
            case 105:
                return 4;
            case 106:
                return 7;
            case 107:
                return 8;
            default:
                return 1;
        }
    }
}
