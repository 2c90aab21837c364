/*
 * Otus album that fetches the camera's file list through the OtusClient singleton and feeds it to
 * the Sphere800 album as SphereItems.
 */
package com.lanlevan.vrcamera.ui.cameras.album;

import com.lanlevan.novatek.entity.SPFile;
import com.lanlevan.otussdk.OtusCallback;
import com.lanlevan.otussdk.OtusClient;
import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.libs.CameraFileMapper;

import org.androidannotations.annotations.EFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Otus: the Sphere800 album over the files OtusClient lists; the camera reports no video details.
 */
@EFragment(R.layout.fragment_camera_album)
public class FragmentAlbumOtus extends FragmentAlbumSphere800 {

    @Override
    public void loadFileList() {
        showLoading();
        OtusClient.getInstance().getFileList(new OtusCallback<SPFile>() {
            @Override
            public void onSuccess(SPFile spFile) {
                // A result that arrives after the fragment has left its activity is dropped, since
                // the UI it would fill is gone.
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                // Sized to the file count. Each SPFile entry is mapped to a CameraFile and wrapped
                // once, keeping the camera's order.
                List<SphereItem> items = new ArrayList<>(spFile.getFiles().size());
                for (SPFile.File file : spFile.getFiles()) {
                    items.add(new SphereItem(CameraFileMapper.toCameraFile(file)));
                }
                finishLoading(items);
                hideLoading();
            }

            @Override
            public void onError(Throwable throwable) {
                // The throwable's message is shown as a toast, and the loading indicator is hidden
                // in both outcomes.
                showToast(throwable.getMessage());
                hideLoading();
            }
        });
    }
}
