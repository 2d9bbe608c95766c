/*
 * Receives the single Firebase read of frame types started by FrameTabsFragment. It saves the raw
 * snapshot as JSON in EditorPreferences for the next cached load. It then rebuilds the fragment's
 * frameTypes from the child nodes and hands them to the fragment's pager adapter.
 */
package com.solvenor.catcamera.frame;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.solvenor.catcamera.frame.models.FrameType;
import com.solvenor.catcamera.utils.EditorPreferences;

class FrameTypesListener implements ValueEventListener {
    final FrameTabsFragment tabsFragment;

    FrameTypesListener(FrameTabsFragment tabsFragment) {
        this.tabsFragment = tabsFragment;
    }

    @Override
    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
        // save the frame types to cache
        Gson gson = new Gson();
        // The next loadFrameTypes call parses this JSON back into FrameType objects and sorts them
        // by position.
        EditorPreferences.setFrame(
                gson.toJson(dataSnapshot.getValue())
        );

        // replace the list with them and refresh the pager
        tabsFragment.frameTypes.clear();
        for (DataSnapshot child : dataSnapshot.getChildren()) {
            // Children are added unsorted.
            tabsFragment.frameTypes.add(child.getValue(FrameType.class));
        }
        // The pager copies this list, so any later change to frameTypes needs another
        // setFrameTypes call before it shows.
        tabsFragment.adapter.setFrameTypes(tabsFragment.frameTypes);
    }

    @Override
    public void onCancelled(@NonNull DatabaseError databaseError) {
    }
}
