/*
 * Static helpers that each construct and return a new dialog object of the matching type, passing
 * the context and any extra argument straight to its constructor; nothing is cached, so every call
 * yields a separate instance.
 */
package org.evtenix.main.share.view;

import android.app.Activity;
import android.content.Context;

import java.util.List;

import org.evtenix.main.sql.dao.core.CustomConfigBean;

public class CustomDialogFactory {
    /**
     * cancelable is handed to the CustomDialog constructor; the one-argument overload below leaves
     * that choice to CustomDialog.
     */
    public static CustomDialog create(Context context, boolean cancelable) {
        CustomDialog dialog = new CustomDialog(context, cancelable);
        return dialog;
    }

    public static CustomDialog create(Context context) {
        CustomDialog dialog = new CustomDialog(context);
        return dialog;
    }

    /**
     * create is overloaded by its second parameter; a bare null argument matches both this and the
     * List<SortModel> overload, so callers must cast it to pick one.
     */
    public static CustomAdvanceSearchDialog create(Context context, CustomConfigBean config) {
        CustomAdvanceSearchDialog dialog = new CustomAdvanceSearchDialog(context, config);
        return dialog;
    }

    public static CustomSearchDialog create(Context context, List<SortModel> sourceDateList) {
        CustomSearchDialog dialog = new CustomSearchDialog(context, sourceDateList);
        return dialog;
    }

    public static CustomDialogToast createToast(Context context) {
        CustomDialogToast dialog = new CustomDialogToast(context);
        return dialog;
    }

    /**
     * Takes an Activity rather than a Context because CustomDialogAddFriend's constructor requires
     * one.
     */
    public static CustomDialogAddFriend createAddFriend(Activity context) {
        CustomDialogAddFriend dialog = new CustomDialogAddFriend(context);
        return dialog;
    }

    public static CustomDialogGridView createGridView(Context context) {
        CustomDialogGridView dialog = new CustomDialogGridView(context);
        return dialog;
    }

    public static CustomDialogSelectCity createSelectCity(Context activity) {
        CustomDialogSelectCity select = new CustomDialogSelectCity(activity);
        return select;
    }

    public static CustomDialogSelectCategory createSelectCategory(Context activity) {
        CustomDialogSelectCategory select = new CustomDialogSelectCategory(activity);
        return select;
    }

    public static CustomDialogSelectPublicType createSelectPublicType(Context activity) {
        CustomDialogSelectPublicType select = new CustomDialogSelectPublicType(activity);
        return select;
    }

    public static CustomDialogSearchItem createSearchItem(Context activity) {
        CustomDialogSearchItem select = new CustomDialogSearchItem(activity);
        return select;
    }


}
