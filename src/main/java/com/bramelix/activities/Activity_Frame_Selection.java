/*
 * Lets the user choose one of ten collage frames, fill the photo slots that frame shows from the
 * camera or the gallery, and save the finished layout as a JPEG for Activity_Frame_Text to open.
 * The frame index is kept in shared preferences, so the last frame comes back on the next launch.
 * Previous and next keep that index between 0 and 9, and both clear the slots. Tapping a slot
 * records it in selectedSlot and opens a pick dialog. The result comes back through
 * onActivityResult into one of the two load methods, which decode the photo into that slot. Select
 * captures collageLayout and writes it to a fixed file in the external storage root before
 * starting the next screen.
 */
package com.bramelix.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bramelix.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import unnamed.ActivityHelper;
import unnamed.ImageTouchListener;

public class Activity_Frame_Selection extends Activity {

	/**
	 * This view is captured by shareCollage, so whatever it draws at that moment is what gets
	 * saved.
	 */
	FrameLayout collageLayout;
	ImageView frameImage;

	/**
	 * Set by shareImage to the collage JPEG it writes.
	 */
	File savedFile;

	/**
	 * Request code for the camera intent; onActivityResult matches it to choose loadCameraImage.
	 */
	private static final int IMAGE_CAPTURE = 208;
	/**
	 * Loop counter, used only by resetSlots.
	 */
	int index;
	int hasPhoto;
	/**
	 * Target file of the camera capture, read back by loadCameraImage. loadGalleryImage overwrites
	 * it with the picked Uri. It survives recreation through the instance state.
	 */
	Uri cameraImageUri;
	Uri fileUri;
	/**
	 * Static, so it is shared by all instances and visible to other classes; each load overwrites
	 * it with the latest decoded photo.
	 */
	public static Bitmap pickedBitmap;

	/**
	 * Frame backgrounds indexed by position; the next button stops at frame.length - 1, which is
	 * 9.
	 */
	private int[] frame = { R.drawable.collage_1, R.drawable.collage_2,
			R.drawable.collage_3, R.drawable.collage_4, R.drawable.collage_5,
			R.drawable.collage_6, R.drawable.collage_7, R.drawable.collage_8,
			R.drawable.collage_9, R.drawable.collage_10 };

	/**
	 * Slot i has three views: a placeholder here, a container in relativeLayoutIds, and a photo
	 * view in galleryImageIds. showFrame toggles the container, while the load methods and
	 * resetSlots toggle the other two.
	 */
	int imageViewIds[] = { R.id.imageViewID_1, R.id.imageViewID_2,
			R.id.imageViewID_3, R.id.imageViewID_4, R.id.imageViewID_5,
			R.id.imageViewID_6, R.id.imageViewID_7, R.id.imageViewID_8,
			R.id.imageViewID_9, R.id.imageViewID_10, R.id.imageViewID_11,
			R.id.imageViewID_12, R.id.imageViewID_13 };

	int relativeLayoutIds[] = { R.id.relativeLayoutID_1,
			R.id.relativeLayoutID_2, R.id.relativeLayoutID_3,
			R.id.relativeLayoutID_4, R.id.relativeLayoutID_5,
			R.id.relativeLayoutID_6, R.id.relativeLayoutID_7,
			R.id.relativeLayoutID_8, R.id.relativeLayoutID_9,
			R.id.relativeLayoutID_10, R.id.relativeLayoutID_11,
			R.id.relativeLayoutID_12, R.id.relativeLayoutID_13 };

	int galleryImageIds[] = { R.id.gallery_camera_image_1,
			R.id.gallery_camera_image_2, R.id.gallery_camera_image_3,
			R.id.gallery_camera_image_4, R.id.gallery_camera_image_5,
			R.id.gallery_camera_image_6, R.id.gallery_camera_image_7,
			R.id.gallery_camera_image_8, R.id.gallery_camera_image_9,
			R.id.gallery_camera_image_10, R.id.gallery_camera_image_11,
			R.id.gallery_camera_image_12, R.id.gallery_camera_image_13 };

	/**
	 * Sized from the id arrays and filled in onCreate. The loop there uses imageViewIds.length for
	 * all three, so the three id arrays must stay the same length (13).
	 */
	ImageView galleryImages[] = new ImageView[galleryImageIds.length];
	ImageView collageImages[] = new ImageView[imageViewIds.length];

	RelativeLayout slotLayouts[] = new RelativeLayout[relativeLayoutIds.length];

	/**
	 * Index into frame of the frame on screen, persisted under the "position" key.
	 */
	int position = 0;

	/**
	 * Slot the next picked photo fills. A slot's click listener sets it before the dialog opens.
	 */
	int selectedSlot = 0;

	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		prefs = getSharedPreferences("MyPref", MODE_PRIVATE);
		prefsEditor = prefs.edit();
		// Defaults to 0 the first time, before any button has stored a value.
		position = prefs.getInt("position", 0);
		for (int i = 0; i < imageViewIds.length; i++) {
			galleryImages[i] = findViewById(galleryImageIds[i]);
			collageImages[i] = findViewById(imageViewIds[i]);
			slotLayouts[i] = findViewById(relativeLayoutIds[i]);
		}
		collageLayout = findViewById(R.id.frameLayout);
		frameImage = findViewById(R.id.frame);
		// Sets the background and shows only the slots this frame uses.
		showFrame(position);
		findViewById(R.id.select).setOnClickListener(
				new View.OnClickListener() {

					@SuppressLint("NewApi")
					@Override
					public void onClick(View v) {
						
						// hasPhoto is set to 1 only by the two load methods and back to 0 by
						// resetSlots, so nothing is captured unless a photo is placed.
						if(hasPhoto==1){
							new ActivityHelper().handleSelect(Activity_Frame_Selection.this);
								// The collage is captured and written to storage before
								// Activity_Frame_Text starts, because that activity reads the same
								// file back in loadCollageImage. It doesn't start when the write fails.
								if (shareCollage()) {
									Intent intent = new Intent(getApplicationContext(), Activity_Frame_Text.class);
									startActivity(intent);
								}
						}
						
						else{
							Toast.makeText(Activity_Frame_Selection.this, "Select atleast one photo", Toast.LENGTH_SHORT).show();
						}
						
					}

				
				});
		findViewById(R.id.previous).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Already at the first frame, so the index stays put. The preference is
						// still written below.
						if (position == 0) {
							showFrame(position);
							Toast.makeText(Activity_Frame_Selection.this,
									"Please Click Next Button To Move Forward",
									Toast.LENGTH_SHORT).show();
						} else {
							// Frames share slot views (frames 0 and 1 both use slots 0 to 2), so
							// photos would carry over to the new frame and hasPhoto would stay 1
							// without this reset.
							resetSlots();
							--position;
							showFrame(position);
						}
						// commit writes synchronously and runs on both branches, so the stored
						// index always matches position.
						prefsEditor.putInt("position", position);
						prefsEditor.commit();
					}
				});
		findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// At the last frame (9) the index stays, mirroring the previous button's check at
				// 0.
				if (position >= (frame.length - 1)) {
					showFrame(position);
					Toast.makeText(Activity_Frame_Selection.this,
							"Please Click Previous Button To Move Back",
							Toast.LENGTH_SHORT).show();
				} else {
					resetSlots();
					position++;
					showFrame(position);
				}
				prefsEditor.putInt("position", position);
				prefsEditor.commit();
			}
		});
		// Starts every slot empty, with hasPhoto at 0, so select refuses until a photo is loaded.
		resetSlots();
		// Each listener stores its own array index. The photo then lands in galleryImages at that
		// same index.
		collageImages[0].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedSlot = 0;
				showPickDialog();
			}
		});
		collageImages[1].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedSlot = 1;
				showPickDialog();
			}
		});
		collageImages[2].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedSlot = 2;
				showPickDialog();
			}
		});
		collageImages[3].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedSlot = 3;
				showPickDialog();
			}
		});
		collageImages[4].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedSlot = 4;
				showPickDialog();
			}
		});
		collageImages[5].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedSlot = 5;
				showPickDialog();
			}
		});
		collageImages[6].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedSlot = 6;
				showPickDialog();
			}
		});
		collageImages[7].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedSlot = 7;
				showPickDialog();
			}
		});
		collageImages[8].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedSlot = 8;
				showPickDialog();
			}
		});
		collageImages[9].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedSlot = 9;
				showPickDialog();
			}
		});
		collageImages[10].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedSlot = 10;
				showPickDialog();
			}
		});
		collageImages[11].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedSlot = 11;
				showPickDialog();
			}
		});
		collageImages[12].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedSlot = 12;
				showPickDialog();
			}
		});
		// Clears every slot, not only the last photo placed.
		findViewById(R.id.undoImages).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						resetSlots();
					}
				});
	}

	/**
	 * Returns every slot to the empty state: placeholder visible with the add icon, photo view
	 * hidden. No photo is placed then.
	 */
	public void resetSlots() {
		// Covers all 13 slots, including those the current frame hides.
		for (index = 0; index < imageViewIds.length; index++) {
			collageImages[index].setVisibility(View.VISIBLE);
			collageImages[index].setImageResource(R.drawable.ic_add_circle_outline);
			galleryImages[index].setVisibility(View.INVISIBLE);
		}
		hasPhoto = 0;
	}

	/**
	 * Frames come in pairs that share slot sets: 0 and 1 use slots 0 to 2, 2 and 3 use 3 to 6, 4
	 * to 7 use 7 and 8, and 8 and 9 use 9 to 12. For example, position 2 shows four slots. Any
	 * other index hides every slot.
	 */
	public void showFrame(int position) {
		// frame[position] needs position in 0..9.
		frameImage.setImageResource(frame[position]);
		// Hides all containers first, so only the cases below become visible.
		makeRelativeLayoutInvisble();
		switch (position) {
		case 0:
			slotLayouts[0].setVisibility(View.VISIBLE);
			slotLayouts[1].setVisibility(View.VISIBLE);
			slotLayouts[2].setVisibility(View.VISIBLE);
			break;
		case 1:
			slotLayouts[0].setVisibility(View.VISIBLE);
			slotLayouts[1].setVisibility(View.VISIBLE);
			slotLayouts[2].setVisibility(View.VISIBLE);
			break;
		case 2:
			slotLayouts[3].setVisibility(View.VISIBLE);
			slotLayouts[4].setVisibility(View.VISIBLE);
			slotLayouts[5].setVisibility(View.VISIBLE);
			slotLayouts[6].setVisibility(View.VISIBLE);
			break;
		case 3:
			slotLayouts[3].setVisibility(View.VISIBLE);
			slotLayouts[4].setVisibility(View.VISIBLE);
			slotLayouts[5].setVisibility(View.VISIBLE);
			slotLayouts[6].setVisibility(View.VISIBLE);
			break;
		case 4:
			slotLayouts[7].setVisibility(View.VISIBLE);
			slotLayouts[8].setVisibility(View.VISIBLE);
			break;
		case 5:
			slotLayouts[7].setVisibility(View.VISIBLE);
			slotLayouts[8].setVisibility(View.VISIBLE);
			break;
		case 6:
			slotLayouts[7].setVisibility(View.VISIBLE);
			slotLayouts[8].setVisibility(View.VISIBLE);
			break;
		case 7:
			slotLayouts[7].setVisibility(View.VISIBLE);
			slotLayouts[8].setVisibility(View.VISIBLE);
			break;
		case 8:
			slotLayouts[9].setVisibility(View.VISIBLE);
			slotLayouts[10].setVisibility(View.VISIBLE);
			slotLayouts[11].setVisibility(View.VISIBLE);
			slotLayouts[12].setVisibility(View.VISIBLE);
			break;
		case 9:
			slotLayouts[9].setVisibility(View.VISIBLE);
			slotLayouts[10].setVisibility(View.VISIBLE);
			slotLayouts[11].setVisibility(View.VISIBLE);
			slotLayouts[12].setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	private void makeRelativeLayoutInvisble() {
		for (int i = 0; i < slotLayouts.length; i++) {
			slotLayouts[i].setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Shows a title-less dialog with a camera and a gallery button. Each dismisses the dialog and
	 * starts an activity for a result.
	 */
	public void showPickDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.camera_gallery_dailog);
		dialog.show();
		dialog.findViewById(R.id.camera).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// The camera writes the full-size photo to UPF.jpg in the external storage
						// root through EXTRA_OUTPUT. Each capture overwrites the last. The
						// returned intent is not read, so the Uri stored here is how
						// loadCameraImage finds the photo.
						Uri imgFileUri = Uri.fromFile(new File(
								Environment.getExternalStorageDirectory(),
								"UPF.jpg"));
						cameraImageUri = imgFileUri;
						Intent imageCaptureIntent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
								MediaStore.EXTRA_OUTPUT, imgFileUri);
						startActivityForResult(imageCaptureIntent,
								IMAGE_CAPTURE);
					}
				});
		dialog.findViewById(R.id.gallery).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						Intent galleryIntent = new Intent(Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						// 188 is the gallery request code that onActivityResult matches.
						startActivityForResult(galleryIntent, 188);
					}
				});
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Brings back the pending capture target and slot, so a result that arrives after
		// recreation fills the slot that was tapped.
		cameraImageUri = savedInstanceState.getParcelable("file_uri");
		selectedSlot = savedInstanceState.getInt("selected_slot");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("file_uri", cameraImageUri);
		outState.putInt("selected_slot", selectedSlot);
	}

	public void loadCameraImage() throws IOException {
		// getRealPath falls back to the Uri's own path when the provider gives no row or column.
		String imagePath = getRealPath(cameraImageUri);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes at half width and height, a quarter of the pixels: a 4000 x 3000 photo becomes
		// 2000 x 1500.
		options.inSampleSize = 2;
		pickedBitmap = BitmapFactory.decodeFile(imagePath, options);
		// Swaps the placeholder for the photo view. If decodeFile returned null, the view shows no
		// image, yet hasPhoto still becomes 1.
		collageImages[selectedSlot].setVisibility(View.INVISIBLE);
		galleryImages[selectedSlot].setVisibility(View.VISIBLE);
		galleryImages[selectedSlot].setImageBitmap(pickedBitmap);
		// A fresh ImageTouchListener is attached on every load of this slot.
		galleryImages[selectedSlot].setOnTouchListener(new ImageTouchListener());
		hasPhoto = 1;
	}
	
	public void loadGalleryImage(Intent data) throws IOException {
		// The picked content Uri replaces the camera target. After that, decoding and placement
		// match loadCameraImage.
		cameraImageUri = data.getData();
		String imagePath = getRealPath(cameraImageUri);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 2;
		pickedBitmap = BitmapFactory.decodeFile(imagePath, options);
		collageImages[selectedSlot].setVisibility(View.INVISIBLE);
		galleryImages[selectedSlot].setVisibility(View.VISIBLE);
		galleryImages[selectedSlot].setImageBitmap(pickedBitmap);
		galleryImages[selectedSlot].setOnTouchListener(new ImageTouchListener());
		hasPhoto = 1;
	}

	// Resolves a content Uri to a file path; falls back to the Uri's own path.
	public String getRealPath(Uri uri) {
		String selectedImagePath;
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		if (cursor == null) {
			selectedImagePath = uri.getPath();
		} else {
			// Only the first row's DATA column is read. Without that row or column the Uri's own
			// path is used.
			boolean hasRow = cursor.moveToFirst();
			int columnIndex = cursor
					.getColumnIndex(MediaStore.Images.Media.DATA);
			selectedImagePath = hasRow && columnIndex >= 0 ? cursor.getString(columnIndex) : uri.getPath();
			cursor.close();
		}
		return selectedImagePath;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Camera results need RESULT_OK. Gallery results need only non-null data. Anything else,
		// such as a cancelled capture, shows the toast.
		if (requestCode == IMAGE_CAPTURE && resultCode == RESULT_OK) {
			try {
				loadCameraImage();
			} catch (IOException e) {
				// A failed load is only printed, so the slot keeps its earlier state.
				e.printStackTrace();
			}
		} else if (requestCode == 188 && data != null) {
			try {
				loadGalleryImage(data);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(this, "Some Thing Went Wrong", Toast.LENGTH_SHORT)
					.show();
		}
	}
	
	// Returns whether the collage was written.
	public boolean shareCollage(){
		// createBitmap copies the cache, so the capture stays valid after the cache is turned off
		// and released on the next line.
		collageLayout.setDrawingCacheEnabled(true);
		Bitmap capturedBitmap=Bitmap.createBitmap(collageLayout.getDrawingCache());
		collageLayout.setDrawingCacheEnabled(false);
		return shareImage(capturedBitmap);
	}
	
	// Writes the collage to external storage and registers it with the media store. Returns whether
	// the file was written, and tells the user when it wasn't.
	private boolean shareImage(Bitmap bitmap) {
		// The external storage root normally exists already, so mkdir is rarely reached.
		String root =Environment.getExternalStorageDirectory().toString();
		File file = new File(root + "/");
		if (!file.exists()) {
			file.mkdir();
		}
		// Fixed name, so every select overwrites the previous collage.
		// Activity_Frame_Text.loadCollageImage reads this exact path.
		savedFile = new File(file, "diwalicollagee.jpg");
		savedFile.getAbsolutePath();
		OutputStream fOut = null;
		boolean written = false;
		try {
			fOut = new FileOutputStream(savedFile);
			// compress reports a failed write, such as a full storage, by returning false.
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut)) {
				throw new IOException("JPEG not written");
			}
			fOut.flush();
			fOut.close();
			// Set only after the stream closes. A later media-store failure therefore still
			// reports success and shows no toast.
			written = true;
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, savedFile.getPath());
			values.put(MediaStore.Images.Media.DATE_TAKEN, savedFile.lastModified());
			getApplication()
					.getContentResolver()
					.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			getApplication()
					.getContentResolver()
					.notifyChange(
							Uri.parse("file://" + savedFile.getPath()),
							null);
		} catch (Exception e) {
			if (!written) {
				Toast.makeText(this, "Image Not Saved", Toast.LENGTH_SHORT).show();
			}
		} finally {
			try {
				// Closing an already closed FileOutputStream has no effect, so this close is
				// harmless after success.
				if (fOut != null) fOut.close();
			} catch (IOException e) {
			}
		}
		return written;
	}
}
