/*
 * Storage-location list preference whose choices depend on which cache directories are usable.
 * Both constructors call updateList, which picks internal-only or all-locations resource arrays by
 * checking only the second slot of SyvetorApplication's cache-directory, availability and
 * writeable arrays. getCustomEntries and getCustomEntryValues instead build matching label and
 * path arrays from every usable directory.
 */
package com.syvetor.mizplayer.ui;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import com.syvetor.mizplayer.SyvetorApplication;
import com.syvetor.mizplayer.R;

public class CustomListPreference extends ListPreference{



    public CustomListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateList();
    }

    public CustomListPreference(Context context) {
        super(context);
        updateList();
    }


    private void updateList() {
        setEntries(entries());
        setEntryValues(entriesValues());

    }

    private ListAdapter adapter() {

        return new ArrayAdapter<>(getContext(), android.R.layout.select_dialog_singlechoice);
    }

    public CharSequence[] getCustomEntries() {

        // Sized to the full directory count, with usable directories packed at the front and
        // leftover slots left null. With three directories where only 0 and 2 pass, the result is
        // the internal label, the external label, then null.
        CharSequence[] appendedArray = new CharSequence[SyvetorApplication.mExternalCacheDirs.length];

        int n = 0;
        for(int i=0;i<appendedArray.length;i++){
            if(SyvetorApplication.mExternalCacheDirs[i] == null || !SyvetorApplication.mExternalStorageAvailable[i] || !SyvetorApplication.mExternalStorageWriteable[i]){
                continue;

            }else{

                // Index 0 is labelled internal and every other usable index external, so two
                // external directories get the same label.
                appendedArray[n++] = (i==0)?getContext().getString(R.string.pref_storage_internal):getContext().getString(R.string.pref_storage_external);
            }
        }

        return appendedArray;
    }


    public CharSequence[] getCustomEntryValues() {


        CharSequence[] appendedArray = new CharSequence[SyvetorApplication.mExternalCacheDirs.length];

        int n = 0;
        for(int i=0;i<appendedArray.length;i++){
            if(SyvetorApplication.mExternalCacheDirs[i] == null || !SyvetorApplication.mExternalStorageAvailable[i] || !SyvetorApplication.mExternalStorageWriteable[i]){
                continue;

            }else{
                // Uses the same skip rule as getCustomEntries, so the n-th path lines up with the
                // n-th label.
                appendedArray[n++] = SyvetorApplication.mExternalCacheDirs[i].getPath();

            }
        }

        return appendedArray;
    }


    /**
     * A second directory that exists, is available and is writeable selects the all-locations
     * titles. Fewer than two directories or any failed check falls back to internal only, and
     * slots beyond index 1 are not consulted.
     */
    public int entries() {
        if(SyvetorApplication.mExternalCacheDirs.length<=1){
            return R.array.pref_storage_internal_titles;
        }
        if(SyvetorApplication.mExternalCacheDirs[1] == null){
            return R.array.pref_storage_internal_titles;
        }

        if(!SyvetorApplication.mExternalStorageAvailable[1] || !SyvetorApplication.mExternalStorageWriteable[1]){
            return R.array.pref_storage_internal_titles;
        }else{
            return R.array.pref_storage_all_titles;
        }

    }

    /**
     * Mirrors the checks in entries() one for one, so titles and values always come from matching
     * arrays.
     */
    public int entriesValues() {

        if(SyvetorApplication.mExternalCacheDirs.length<=1){
            return R.array.pref_storage_internal_values;
        }

        if(SyvetorApplication.mExternalCacheDirs[1] == null){
            return R.array.pref_storage_internal_values;
        }

        if(!SyvetorApplication.mExternalStorageAvailable[1] || !SyvetorApplication.mExternalStorageWriteable[1]){
            return R.array.pref_storage_internal_values;
        }else{
            return R.array.pref_storage_all_values;
        }

    }

}
