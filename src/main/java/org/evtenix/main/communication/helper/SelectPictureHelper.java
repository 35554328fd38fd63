/*
 * Shows a two-item dialog for picking an image and starts either the camera or a content picker
 * for a result. Both select overloads cast the stored context to Activity, so the helper must be
 * constructed with an Activity. The result arrives in that Activity's onActivityResult under
 * request code TAKE_PICTURE or CHOOSE_PICTURE. A camera shot is written to temp.jpg in the user's
 * picture directory rather than returned in the result, so the receiver reads that file after
 * TAKE_PICTURE.
 */
package org.evtenix.main.communication.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import java.io.File;

import org.galvomex.R;
import org.evtenix.main.share.view.CustomDialog;
import org.evtenix.main.share.view.CustomDialogFactory;
import org.evtenix.main.utils.FileUtils;

public class SelectPictureHelper {

    /**
     * Request codes the receiving Activity compares to tell camera results from gallery results;
     * they must differ from each other and from that Activity's other request codes.
     */
    private static final int TAKE_PICTURE = 1234;
    private static final int CHOOSE_PICTURE = 4321;
    private Context context;

    public SelectPictureHelper(Context context) {
        super();
        this.context = context;

    }

    public void select(final String username) {
        CharSequence[] items = {context.getString(R.string.select_take_picture),
                context.getString(R.string.select_takepicture_fromphone)};
        CustomDialogFactory.create(context).showList(
                "选择图片", items, new CustomDialog.listenerList() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int which, long id) {

                        switch (which) {
                            case 0:// 拍照
                                // The camera target file lives on external storage, so capture
                                // starts only when that storage is mounted; otherwise a short
                                // toast appears and nothing is launched.
                                if (Environment.getExternalStorageState().equals(
                                        Environment.MEDIA_MOUNTED)) {
                                    Intent intent = new Intent(
                                            MediaStore.ACTION_IMAGE_CAPTURE);

                                    // The file name is the same every time, so each capture
                                    // overwrites the previous temp.jpg for that user.
                                    Uri imageUri = Uri.fromFile(new File(FileUtils
                                            .getInstance(context)
                                            .getpicture_root_path(username), "temp.jpg"));
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                                    ((Activity) context).startActivityForResult(intent,
                                            TAKE_PICTURE);
                                } else {
                                    Toast.makeText(context, "NO SD CARD", Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case 1:// 从相册选取照片

                                Intent targetIntent = new Intent(Intent.ACTION_GET_CONTENT);
                                targetIntent.addCategory(Intent.CATEGORY_OPENABLE);
                                targetIntent.setType("image/*");
                                ((Activity) context).startActivityForResult(targetIntent, CHOOSE_PICTURE);


                                break;

                        }
                    }
                });


    }

    /**
     * Same dialog as select(String), except that the camera intent also carries the given position
     * as an extra; the gallery intent does not carry it.
     */
    public void select(final int position, final String username) {
        CharSequence[] items = {context.getString(R.string.select_take_picture),
                context.getString(R.string.select_takepicture_fromphone)};
        CustomDialogFactory.create(context).showList(
                "选择图片", items, new CustomDialog.listenerList() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int which, long id) {

                        switch (which) {
                            case 0:// 拍照
                                // Without mounted external storage this overload starts nothing
                                // and shows no message.
                                if (Environment.getExternalStorageState().equals(

                                        Environment.MEDIA_MOUNTED)) {
                                    Intent openCameraIntent = new Intent(
                                            MediaStore.ACTION_IMAGE_CAPTURE);

                                    Uri imageUri = Uri.fromFile(new File(FileUtils
                                            .getInstance(context)
                                            .getpicture_root_path(username), "temp.jpg"));
                                    openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                            imageUri);
                                    openCameraIntent.putExtra("position", position);

                                    ((Activity) context).startActivityForResult(
                                            openCameraIntent, TAKE_PICTURE);
                                }
                                break;
                            case 1:// 从相册选取照片

                                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                intent.addCategory(Intent.CATEGORY_OPENABLE);
                                intent.setType("image/*");
                                ((Activity) context).startActivityForResult(intent,
                                        CHOOSE_PICTURE);


                                break;

                        }
                    }
                });


    }

}
