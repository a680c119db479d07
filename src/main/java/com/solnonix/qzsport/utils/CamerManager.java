/*
 * Head-image picker: a bottom popup offers the camera or the gallery, and the chosen image goes to
 * the system crop screen, which writes a 200x200 PNG to a fixed file. The class starts these
 * activities but does not receive their results; the host Activity's onActivityResult must call
 * cropCameraResult, cropGalleryResult or cropPhotoResult for request codes 10, 11 and 12, or
 * delOldUrl when a step is abandoned.
 */
package com.solnonix.qzsport.utils;

import java.io.File;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * 头像选择: 拍照(请求码10)或相册(11), 再裁剪(12), 裁剪后的文件路径交给 onSelected。
 */
public class CamerManager {

	public static final int REQ_CAMERA = 10;
	public static final int REQ_GALLERY = 11;
	public static final int REQ_CROP = 12;

	public interface IImageSelectedLisenterString {
		void onSelected(String imgPath);
	}

	private Activity activity;
	/** 拍照的临时文件 */
	private File cameraFile;
	/** 裁剪结果 */
	private File cropFile;
	private PopupWindow popupWindow;

	public CamerManager(Activity activity) {
		this.activity = activity;
		// Both files sit in a head folder of the app's external files directory under fixed names,
		// so each pick overwrites the previous one.
		File dir = new File(activity.getExternalFilesDir(null), "head");
		dir.mkdirs();
		cameraFile = new File(dir, "camera_tmp.jpg");
		cropFile = new File(dir, "head_crop.png");
	}

	/** 在anchor底部弹出: 拍照 / 从相册选择 / 取消 */
	public void showMenu(View anchor) {
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		// A new popup is built on each call and kept in the field so the button handlers can
		// dismiss it.
		popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		addButton(layout, "拍照", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				startCamera();
			}
		});
		addButton(layout, "从相册选择", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				startGallery();
			}
		});
		addButton(layout, "取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
	}

	private void addButton(LinearLayout layout, String text, View.OnClickListener l) {
		Button button = new Button(activity);
		button.setText(text);
		button.setOnClickListener(l);
		layout.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	private void startCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera write the full photo to cameraFile, which cropCameraResult
		// later crops.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
		activity.startActivityForResult(intent, REQ_CAMERA);
	}

	private void startGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, REQ_GALLERY);
	}

	private void startCrop(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// Square crop scaled to 200x200; with return-data false the result is read only from
		// cropFile, not from the returned Intent.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", "PNG");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
		activity.startActivityForResult(intent, REQ_CROP);
	}

	/** 拍照完成(10): 裁剪所拍照片 */
	public void cropCameraResult() {
		startCrop(Uri.fromFile(cameraFile));
	}

	/** 相册选图完成(11): 裁剪所选图片 */
	public void cropGalleryResult(Intent data) {
		// With no data, no crop starts and no callback follows.
		if (data != null && data.getData() != null) {
			startCrop(data.getData());
		}
	}

	/** 裁剪完成(12): 回调裁剪后的文件路径, 文件不存在时为null */
	public void cropPhotoResult(IImageSelectedLisenterString listener) {
		// The camera file is deleted even after a gallery pick; a missing file only makes delete
		// return false. listener must not be null.
		cameraFile.delete();
		listener.onSelected(cropFile.exists() ? cropFile.getAbsolutePath() : null);
	}

	/** 取消或失败: 删掉拍照的临时文件 */
	public void delOldUrl() {
		cameraFile.delete();
	}
}
