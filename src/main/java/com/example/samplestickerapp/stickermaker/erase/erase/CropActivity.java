/*
 * Screen that only inflates its crop layout from the resource id table when created; it adds no
 * behaviour of its own.
 */
package com.example.samplestickerapp.stickermaker.erase.erase;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import resources.ResourceIds;

public class CropActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutIds.CROP_ACTIVITY);
    }
}
