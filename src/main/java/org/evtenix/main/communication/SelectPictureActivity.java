/*
 * Shows a two-row chooser that gets a picture either from the system camera or from a document
 * picker, starting the chosen request for a result on the wrapped context. The context must be an
 * Activity because both paths cast it before starting the request. The camera path makes the
 * camera write its image to a fixed file name inside a per-user picture folder. The hosting
 * activity's onActivityResult should therefore read that file for TAKE_PICTURE and the returned
 * data for CHOOSE_PICTURE.
 */
package org.evtenix.main.communication;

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

public class SelectPictureActivity {
	/**
	 * The two request codes must differ so that the hosting activity can tell which request a
	 * result belongs to.
	 */
	private final static int TAKE_PICTURE=1234;//调用系统照相机的请求码
	private final static int CHOOSE_PICTURE=4321;//调用系统相册的请求码
	public static String takePicName = "temp.jpg";//相机照片的文件名
	private Context context;
	
	public SelectPictureActivity(Context context){
	   this.context=context;
	}
	/**
	 * The username picks the per-user folder, obtained from FileUtils, in which the camera image
	 * is written.
	 */
	public void select(final String  username) {
			CharSequence[] items = {context.getString(R.string.select_take_picture),context.getString(R.string.select_takepicture_fromphone) };
					CustomDialogFactory.create(context).showList("选择图片", items,
							new CustomDialog.listenerList() {
								@Override
								public void onItemClick(AdapterView<?> arg0,
										View arg1, int arg2, long arg3) {
									// arg2 is the tapped row's position in items, so 0 is the
									// camera and 1 is the gallery; any other value does nothing.
									switch (arg2) {
									case 0:
										//相机
										if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
											// This runs only when external storage reports
											// MEDIA_MOUNTED. EXTRA_OUTPUT tells the camera to save
											// the full image to this file.
											Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
											Uri imageUri = Uri.fromFile(new File(FileUtils.getInstance(context).getpicture_root_path(username), "temp.jpg"));
											intent1.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
											((Activity) context).startActivityForResult(intent1,TAKE_PICTURE);
										}else{
											// No request is started here, so the activity receives
											// no result for this tap.
											Toast.makeText(context, "NO SD CARD", Toast.LENGTH_SHORT).show();
										}
										break;
									case 1:
										//相册
										Intent intent2 = new Intent(Intent.ACTION_GET_CONTENT);
										intent2.addCategory(Intent.CATEGORY_OPENABLE);    
										intent2.setType("image/*");//相片类型    
										((Activity) context).startActivityForResult(intent2,CHOOSE_PICTURE);
										break;
									}
								}
							});
	}
	
	/**
	 * position 会随拍照请求一起传给相机
	 */
    public void select(final int position , final String username){

		// This is the same chooser as the other overload, except that the camera intent also
		// carries the position. When storage is not mounted, this variant starts nothing and shows
		// no message.
		CharSequence[] items = {context.getString(R.string.select_take_picture),
				context.getString(R.string.select_takepicture_fromphone)
		};

		CustomDialogFactory.create(context).showList("选择图片", items,new CustomDialog.listenerList() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				switch (arg2) {
					case 0:
						//相机
						if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
							Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							Uri imageUri = Uri.fromFile(new File(FileUtils.getInstance(context).getpicture_root_path(username),"temp.jpg"));
							openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
							openCameraIntent.putExtra("position",position);
							((Activity) context).startActivityForResult(openCameraIntent,TAKE_PICTURE);
						}
						break;
					case 1:
						//相册
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
						intent.addCategory(Intent.CATEGORY_OPENABLE);
						intent.setType("image/*");//相片类型
						((Activity) context).startActivityForResult(intent,CHOOSE_PICTURE);
						break;
				}
			}
		});

	}
}
