/*
 * Shows a fragment with today's date and either a digital or an analog clock, chosen from saved
 * settings. onCreate loads the AppSettings before onCreateView reads the date style and widget
 * type, so the view depends on that order. Tapping the clock area opens a single-choice dialog.
 * Its Change button writes the new widget type back to the settings and swaps which clock view is
 * visible in place. Its Settings button tries to open the system date settings screen and falls
 * back to a toast.
 */
package com.smart.television.launcher.fragments;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AnalogClock;
import android.widget.RelativeLayout;
import android.widget.TextClock;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.smart.television.launcher.R;
import com.smart.television.launcher.toolbox.AppSettings;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class FragmentWidgets extends Fragment
{
    /**
     * Loaded in onCreate and read by onCreateView. The clock dialog also writes changes to it and
     * saves them.
     */
    private AppSettings settings;

    private RelativeLayout clock_layout;

    /**
     * Both clock views are set in onCreateView, and the dialog toggles them. The dialog opens only
     * from a click listener set up after these are assigned.
     */
    private TextClock dc_clock;
    private AnalogClock ac_clock;

    public FragmentWidgets()
    {
    }

    /**
     * Returns true when at least one default-category activity matches the intent. An empty query
     * result gives false.
     */
    public static boolean canPerformIntent(Context context, Intent intent)
    {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    private void showClockDialog()
    {
        // Without an attached activity there is no context for the dialog, so nothing is shown.
        if (getActivity() == null)
            return;

        final String[] items = new String[]{"Digital Clock", "Analog Clock"};

        // A one-element array lets the anonymous listeners below change the choice, because
        // captured locals must be effectively final. It stays -1 when the stored type names
        // neither clock, and then no item starts checked.
        final int[] selected_item = new int[]{-1};

        // The check uses contains, so any stored value holding DIGITAL selects index 0 before
        // ANALOG is even tested.
        if (settings.getWidgetType().contains("DIGITAL"))
            selected_item[0] = 0;
        else if (settings.getWidgetType().contains("ANALOG"))
            selected_item[0] = 1;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setSingleChoiceItems(items, selected_item[0], new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                // This only records the choice; nothing is saved until Change is pressed.
                selected_item[0] = i;
            }
        });

        builder.setTitle("Change Clock");

        builder.setPositiveButton("Change", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                // If nothing was picked (still -1), neither branch runs and the dialog just
                // closes.
                if (selected_item[0] == 0)
                {
                    settings.setWidgetType("DIGITAL");
                    settings.save();

                    // This visibility swap mirrors onCreateView, so the new clock appears without
                    // rebuilding the view.
                    dc_clock.setVisibility(View.VISIBLE);
                    ac_clock.setVisibility(View.GONE);
                }
                else if (selected_item[0] == 1)
                {
                    settings.setWidgetType("ANALOG");
                    settings.save();

                    dc_clock.setVisibility(View.GONE);
                    ac_clock.setVisibility(View.VISIBLE);
                }
            }
        });

        // A null listener makes Later simply dismiss the dialog.
        builder.setNegativeButton("Later", null);

        builder.setNeutralButton("Settings", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                try
                {
                    if (getActivity() != null)
                    {
                        // Two checks run in turn: a query for matching activities, then
                        // resolveActivity. Both must find a handler before the screen is started.
                        if (canPerformIntent(getActivity(), new Intent(Settings.ACTION_DATE_SETTINGS)))
                        {
                            Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
                            if (intent.resolveActivity(getActivity().getPackageManager()) != null)
                            {
                                startActivity(intent);
                                return;
                            }
                        }
                    }
                    // Reached when there is no activity or no handler for the date settings
                    // intent.
                    Toast.makeText(getActivity(), "Search date settings", Toast.LENGTH_LONG).show();
                }
                catch (ActivityNotFoundException e)
                {
                    // The same message is shown if the launch still fails after both checks
                    // passed.
                    Toast.makeText(getActivity(), "Search date settings", Toast.LENGTH_LONG).show();
                }
            }
        });

        final AlertDialog dialog = builder.create();

        // Dialog buttons exist only once the dialog is shown, so the neutral button is recolored
        // red in the show callback.
        dialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialogInterface)
            {
                dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(Color.RED);
            }
        });

        // Showing is skipped when the activity is finishing or the dialog is already on screen.
        if (!getActivity().isFinishing())
            if (!dialog.isShowing())
                dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Loaded here so onCreateView, which runs later, can read the date style and clock type.
        settings = AppSettings.getSettings(getActivity());
        settings.load();
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        // Passing false leaves attaching the view to the fragment machinery.
        final View view = inflater.inflate(R.layout.fragment_widgets, container, false);

        Date date = new Date();

        TextView tv_date = view.findViewById(R.id.tv_date);

        DateFormat df;

        // The stored style is matched by substring in the order FULL, LONG, MEDIUM, SHORT. For
        // example, "SHORT" fails the first three checks and takes the SHORT branch, and any
        // unmatched value falls back to LONG.
        if (settings.getDateTime().contains("FULL"))
        {
            df = DateFormat.getDateInstance(DateFormat.FULL);
        }
        else if (settings.getDateTime().contains("LONG"))
        {
            df = DateFormat.getDateInstance(DateFormat.LONG);
        }
        else if (settings.getDateTime().contains("MEDIUM"))
        {
            df = DateFormat.getDateInstance(DateFormat.MEDIUM);
        }
        else if (settings.getDateTime().contains("SHORT"))
        {
            df = DateFormat.getDateInstance(DateFormat.SHORT);
        }
        else
        {
            df = DateFormat.getDateInstance(DateFormat.LONG);
        }

        // The date is formatted once when the view is created and is not refreshed while the view
        // stays up.
        String formattedDate = df.format(date);

        tv_date.setText(formattedDate);
        tv_date.setTextColor(Color.WHITE);

        dc_clock = view.findViewById(R.id.clock_digital);
        ac_clock = view.findViewById(R.id.clock_analog);

        clock_layout = view.findViewById(R.id.layout_clocks);

        // If the type names neither clock, both views keep the visibility set in the layout.
        if (settings.getWidgetType().contains("DIGITAL"))
        {
            dc_clock.setVisibility(View.VISIBLE);
            ac_clock.setVisibility(View.GONE);
        }
        else if (settings.getWidgetType().contains("ANALOG"))
        {
            dc_clock.setVisibility(View.GONE);
            ac_clock.setVisibility(View.VISIBLE);
        }

        // The whole clock area, not each clock, opens the choice dialog.
        clock_layout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showClockDialog();
            }
        });

        return view;
    }
}
