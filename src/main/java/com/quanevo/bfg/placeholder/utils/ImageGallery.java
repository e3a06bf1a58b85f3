/*
 * Writes image bytes to a file and registers that file with the media store so that it appears in
 * the gallery. If the file cannot be opened for writing, it asks for write-storage permission and,
 * once that is granted, calls itself again with the same arguments. A denied or disabled
 * permission only shows a toast; any other error is printed.
 */
package com.quanevo.bfg.placeholder.utils;

import android.Manifest;
import android.content.ContentValues;
import android.provider.MediaStore;
import android.widget.Toast;

import com.quanevo.bfg.placeholder.App;
import com.quanevo.bfg.placeholder.GameActivity;
import com.quanevo.bfg.placeholder.PermissionCallback;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class ImageGallery {
    static public void setImageToGallery(String filePath, byte[] pImageData, int nImageDataSize) {

        // try-with-resources closes the stream even when the media store insert throws.
        try (FileOutputStream fos = new FileOutputStream(filePath)) {
            fos.write(pImageData);

            // Повідомляємо медіа-монітор, щоб зображення з'явилось у галереї
            ContentValues values = new ContentValues();
            // The row holds the save time as DATE_TAKEN, the JPEG MIME type, and the file path in
            // DATA, so the media store indexes the file that was just written.
            values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.DATA, filePath);

            App.getApp().getApplicationContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (FileNotFoundException e){

            // FileNotFoundException is taken as missing permission; the retry starts from the
            // beginning, so if the write fails again, permission is requested again.
            GameActivity.getGameActivity().mPermissions.getPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionCallback() {
                @Override
                public void onPermissionsGranted() {
                    setImageToGallery(filePath, pImageData, nImageDataSize);
                }

                @Override
                public boolean onPermissionPreviouslyDenied(String deniedPermission) {
                    Toast.makeText(GameActivity.getGameActivity().getApplicationContext(),
                            String.format( "You must enable %s permission to save image", deniedPermission), Toast.LENGTH_LONG).show();
                    return false;
                }

                @Override
                public boolean onPermissionDisabled(String disabledPermission) {
                    // Same message as the previously-denied case, with the disabled permission's
                    // name filled in.
                    Toast.makeText(GameActivity.getGameActivity().getApplicationContext(),
                            String.format("You must enable %s permission to save image",  disabledPermission ), Toast.LENGTH_LONG).show();
                    return false;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
