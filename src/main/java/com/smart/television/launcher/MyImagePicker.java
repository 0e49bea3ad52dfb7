package com.smart.television.launcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MyImagePicker {

    private static ArrayAdapter<ResolveInfo> buildAdapter(final Context context, final List<ResolveInfo> activitiesInfo) {
        // ArrayAdapter fills R.id.textView with each ResolveInfo's toString; getView then replaces
        // that text with the loaded label and sets the icon.
        return new ArrayAdapter<ResolveInfo>(context, R.layout.item_picker_view, R.id.textView, activitiesInfo) {
            @Override
            public int getCount() {
                return super.getCount();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                // Reads the same list handed to the superclass, so position matches the row being
                // bound.
                ResolveInfo resolveInfo = activitiesInfo.get(position);

                ((ImageView) view.findViewById(R.id.imageView)).setImageDrawable(resolveInfo.loadIcon(context.getPackageManager()));
                ((TextView) view.findViewById(R.id.textView)).setText(resolveInfo.loadLabel(context.getPackageManager()).toString());

                return view;
            }
        };
    }

    private static void openDialog(final Activity context, final List<Intent> intents, final List<ResolveInfo> activities) {
        GridView gridView = new GridView(context);
        gridView.setAdapter(buildAdapter(context, activities));
        gridView.setNumColumns(3);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle("Pick Image");
        alertDialog.setView(gridView);
        alertDialog.setNegativeButton("Cancel", null);

        final AlertDialog dialog = alertDialog.create();

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                dialog.dismiss();
                Intent intent = intents.get(i);
                // The result arrives in the activity's onActivityResult with request code 99.
                context.startActivityForResult(intent, 99);
            }
        });

        if (!dialog.isShowing())
            dialog.show();
    }

    public static void openMediaSelector(Activity activity) {
        /*
         * ACTION_GET_CONTENT para obter imagem existente na galeria
         */
        final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Lets the chosen app return more than one image.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE,true);
        intent.setType("image/*");

        PackageManager packageManager = activity.getPackageManager();
        List<ResolveInfo> infoList = packageManager.queryIntentActivities(intent, 0);
        final List<ResolveInfo> activities = new ArrayList<>();

        final List<Intent> intents = new ArrayList<>();

        for (ResolveInfo info : infoList) {
            // Copying keeps the action, type and extra; the component makes the intent go only to
            // this activity.
            Intent targetedIntent = new Intent(intent);
            targetedIntent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
            intents.add(targetedIntent);
            activities.add(info);
        }

        // With no matching activity the dialog still opens, with an empty grid and only Cancel.
        openDialog(activity, intents, activities);
    }
}
