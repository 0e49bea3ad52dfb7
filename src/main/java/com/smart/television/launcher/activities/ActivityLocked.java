/*
 * Shows the apps that the launcher has marked as locked in a grid, behind a numeric password
 * sheet. onCreate reads the "LOCKED" rows from DBManager into appsList, and the adapter and click
 * listener both use that list: a tap launches the app, and a long press offers to take it back out
 * of the locked set. After the grid is built, startup opens one of two sheets. checkPassDialog
 * runs when AppSettings already holds a password, and setPassDialog runs otherwise so that one can
 * be created. forgetPassDialog is reached from the check sheet, and an interstitial ad is loaded
 * in the background and shown, if ready, when back is pressed.
 */
package com.smart.television.launcher.activities;

import android.app.AlertDialog;
import android.app.UiModeManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.smart.television.launcher.MyGridLayoutManager;
import com.smart.television.launcher.MyOtpview;
import com.smart.television.launcher.R;
import com.smart.television.launcher.adapters.AdapterLockedList;
import com.smart.television.launcher.database.DBManager;
import com.smart.television.launcher.fragments.FragmentSponsors;
import com.smart.television.launcher.listeners.ClickListener;
import com.smart.television.launcher.models.ItemAppDetails;
import com.smart.television.launcher.toolbox.AppSettings;

import java.io.File;
import java.util.ArrayList;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;


public class ActivityLocked extends FragmentActivity {

	/**
	 * Kept as fields so onBackPressed can test whether the check sheet and the recovery sheet are
	 * on screen. Both stay null when no password is stored, because only checkPassDialog and
	 * forgetPassDialog assign them.
	 */
	private BottomSheetDialog bottomSheetPassword;
	private BottomSheetDialog bottomSheetForget;

	private AdapterLockedList adapter;
	private RecyclerView recyclerView;
	private ClickListener clickListener;
	private ArrayList<ItemAppDetails> appsList;
	private AppSettings settings;
	private LinearLayout layout;

	/**
	 * Assigned only by the load callback and reset to null after dismissal or a failed show. A
	 * non-null value therefore means an ad that has loaded and has not yet been shown.
	 */
	private InterstitialAd mInterstitialAd = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On a TV the window draws edge to edge under the system bars; elsewhere the title and
		// status bar are removed with full-screen flags. requestWindowFeature must run before
		// setContentView, which is why this block comes first.
		if (isTelevision()) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		} else {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		getWindow().setNavigationBarColor(Color.TRANSPARENT);
		getWindow().setStatusBarColor(Color.TRANSPARENT);
		setContentView(R.layout.activity_locked);

		settings = AppSettings.getSettings(ActivityLocked.this);
		settings.load();

		// If the query returns null or no rows, appsList stays the empty list created here, so the
		// later null and size checks see an empty list rather than null.
		DBManager dbManager = new DBManager(ActivityLocked.this);
		dbManager.open();
		appsList = new ArrayList<>();
		if (dbManager.getApplications("LOCKED") != null) {
			if (dbManager.getApplications("LOCKED").size() > 0) {
				appsList = dbManager.getApplications("LOCKED");
			}
		}
		dbManager.close();

		recyclerView = findViewById(R.id.recycler_view);
		// The layout manager is given one less than the configured card count, so a setting of 6
		// passes 5.
		recyclerView.setLayoutManager(new MyGridLayoutManager(ActivityLocked.this, settings.getCardCounts() - 1));
		layout = findViewById(R.id.layout);
		applyWallpaper();

		// position indexes appsList directly, so the list and the adapter rows must stay in the
		// same order.
		clickListener = new ClickListener() {
			@Override
			public void onClick(View view, int position) {

				if (appsList != null) {
					if (appsList.size() != 0) {
						Intent launchIntent = getPackageManager().getLaunchIntentForPackage(appsList.get(position).getAppPackage());
						Intent tvIntent = getPackageManager().getLeanbackLaunchIntentForPackage(appsList.get(position).getAppPackage());

						// Launch order is the TV (leanback) entry point first, then the regular
						// launcher entry, then the store page. The market: URI is tried first, and
						// the web URL is used only when no activity can handle market:.
						if (tvIntent != null) {
							startActivity(tvIntent);
						} else if (launchIntent != null) {
							startActivity(launchIntent);
						} else {
							try {
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appsList.get(position).getAppPackage())));
							} catch (ActivityNotFoundException anfe) {
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appsList.get(position).getAppPackage())));
							}
						}

					}
				}

			}

			@Override
			public void onLongClick(View view, int position) {

				if (appsList != null) {
					if (appsList.size() != 0) {
						new AlertDialog.Builder(ActivityLocked.this)
								.setTitle("Restore App")
								.setMessage("Are you sure you want to restore this app?")
								.setPositiveButton("Restore", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {

										// Exactly one of the three strings passed to remove_locker
										// is "TRUE": the third for any game, otherwise the second
										// for a system package, otherwise the first. For example,
										// a user-installed app that is not a game gives "TRUE",
										// "FALSE", "FALSE".
										DBManager manager = new DBManager(ActivityLocked.this);
										manager.open();

										String pkg_name = appsList.get(position).getAppPackage();

										if (isSystemPackage(pkg_name)) {
											if (!packageIsGame(pkg_name))
												manager.remove_locker(pkg_name, "FALSE", "TRUE", "FALSE");
											else
												manager.remove_locker(pkg_name, "FALSE", "FALSE", "TRUE");
										} else {
											if (!packageIsGame(pkg_name))
												manager.remove_locker(pkg_name, "TRUE", "FALSE", "FALSE");
											else
												manager.remove_locker(pkg_name, "FALSE", "FALSE", "TRUE");
										}

										manager.close();
										Toast.makeText(ActivityLocked.this, "Removed from locked", Toast.LENGTH_LONG).show();

										// The row is removed at the position captured when the
										// dialog opened. The adapter exists only if the list was
										// non-empty in onCreate, so this update is skipped when no
										// adapter was attached.
										if (adapter != null) {
											appsList.remove(position);
											adapter.notifyItemRemoved(position);
											adapter.notifyDataSetChanged();
										}

									}

								})
								.setNegativeButton("Later", null).show();
					}
				}

			}
		};

		// With no locked apps no adapter is set, so the grid stays empty and the adapter null
		// checks in onResume and the restore path are skipped.
		if (appsList != null && appsList.size() > 0) {
			adapter = new AdapterLockedList(ActivityLocked.this, appsList, clickListener, settings);
			recyclerView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}

		FragmentSponsors frag = new FragmentSponsors();
		getSupportFragmentManager().beginTransaction().replace(R.id.ad_container_locked, frag).commit();
		initInterstitialAds();

		// A stored non-empty password leads to the check sheet; a null or empty one leads to
		// creating a password.
		if (settings.getLockerPass() != null && !settings.getLockerPass().isEmpty()) {
			checkPassDialog();
		} else {
			setPassDialog();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebinds the rows when the screen returns to the foreground, for example after a launched
		// app is closed.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Picks one of three background sources: a gallery file when isGalleryImage is set, the stored
	 * path handed to Glide as a string otherwise, or the bundled wallpaper when no path is stored.
	 * If a load fails, the path is cleared, the gallery flag is reset and both are saved, so the
	 * next call uses the bundled drawable.
	 */
	private void applyWallpaper() {

		if (settings.getWallpaperPath() != null && !settings.getWallpaperPath().isEmpty()) {
			if (settings.isGalleryImage()) {

				Uri bitmapUri = Uri.fromFile(new File(settings.getWallpaperPath()));

				if (bitmapUri != null) {

					// Integer.MIN_VALUE is Glide's original-size value, so the image is decoded at
					// full size rather than at the 100×100 size given to CustomTarget.
					RequestOptions options = new RequestOptions()
							.centerCrop()
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.format(DecodeFormat.PREFER_ARGB_8888)
							.override(Integer.MIN_VALUE);

					Glide.with(getApplicationContext())
							.load(bitmapUri)
							.apply(options)
							.into(new CustomTarget<Drawable>(100, 100) {
								@Override
								public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
									layout.setBackground(resource);
								}

								// Nothing needs releasing here, because the drawable is set
								// straight onto the layout background.
								@Override
								public void onLoadCleared(@Nullable Drawable placeholder) {

								}

								@Override
								public void onLoadFailed(@Nullable Drawable errorDrawable) {
									settings.setWallpaperPath("");
									settings.setGalleryImage(false);
									settings.save();
									layout.setBackgroundColor(Color.TRANSPARENT);
									Toast.makeText(getApplicationContext(), "Wallpaper Not Available", Toast.LENGTH_LONG).show();
								}
							});

				} else {

					settings.setWallpaperPath("");
					settings.setGalleryImage(false);
					settings.save();
					layout.setBackgroundColor(Color.TRANSPARENT);
					Toast.makeText(getApplicationContext(), "Wallpaper Not Available", Toast.LENGTH_LONG).show();

				}

			} else {

				// Same options as the gallery branch, but the stored value is passed as a string,
				// so Glide resolves it as a path or URL.
				RequestOptions options = new RequestOptions()
						.centerCrop()
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.format(DecodeFormat.PREFER_ARGB_8888)
						.override(Integer.MIN_VALUE);

				Glide.with(getApplicationContext())
						.load(settings.getWallpaperPath())
						.apply(options)
						.into(new CustomTarget<Drawable>(100, 100) {
							@Override
							public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
								layout.setBackground(resource);
							}

							@Override
							public void onLoadCleared(@Nullable Drawable placeholder) {

							}

							@Override
							public void onLoadFailed(@Nullable Drawable errorDrawable) {
								settings.setWallpaperPath("");
								settings.setGalleryImage(false);
								settings.save();
								layout.setBackgroundColor(Color.TRANSPARENT);
								Toast.makeText(getApplicationContext(), "Wallpaper Not Available", Toast.LENGTH_LONG).show();
							}
						});

			}
		} else {

			layout.setBackgroundResource(R.drawable.wallpaper);

		}

	}

	@Override
	public void onBackPressed() {

		// Back is ignored only when both sheets report that they are showing. In every other case
		// a ready ad is shown and the activity finishes straight after, in that order.
		if (bottomSheetPassword != null && bottomSheetPassword.isShowing()) {
			if (bottomSheetForget != null && bottomSheetForget.isShowing()) {
				return;
			}
		}

		if (mInterstitialAd != null) {
			mInterstitialAd.show(this);
		}

		finish();

	}

	/**
	 * The sheet cannot be closed by back or by an outside touch. It closes only on a matching
	 * password, on Later (which also finishes the activity) or through the forgot-password link.
	 * It opens fully expanded with a peek height of 0, so it never rests half-collapsed.
	 */
	private void checkPassDialog() {

		bottomSheetPassword = new BottomSheetDialog(this);
		bottomSheetPassword.setContentView(R.layout.bottom_sheet_password);
		bottomSheetPassword.setCancelable(false);
		bottomSheetPassword.setCanceledOnTouchOutside(false);
		BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(bottomSheetPassword.findViewById(R.id.design_bottom_sheet));
		behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
		behavior.setPeekHeight(0);

		MyOtpview edit_pass = bottomSheetPassword.findViewById(R.id.edit_pass_word);
		CardView card_submit = bottomSheetPassword.findViewById(R.id.card_submit);
		CardView card_later = bottomSheetPassword.findViewById(R.id.card_later);
		Button btn_forget_pass = bottomSheetPassword.findViewById(R.id.btn_forget_pass);

		card_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Checks run in order: the input is non-empty, MyOtpview's hasValidOTP passes, and
				// the input equals the stored password exactly. Each failure shows a toast and
				// returns, leaving the sheet open.
				if (edit_pass != null) {
					if (edit_pass.getOTP() == null || edit_pass.getOTP().isEmpty()) {
						Toast.makeText(ActivityLocked.this, "Enter Password", Toast.LENGTH_SHORT).show();
						return;
					}
				}

				if (edit_pass != null) {
					if (!edit_pass.hasValidOTP()) {
						Toast.makeText(ActivityLocked.this, "Enter Valid Password " + edit_pass.getOTP(), Toast.LENGTH_SHORT).show();
						return;
					}
				}

				if (edit_pass != null) {
					if (!settings.getLockerPass().equals("" + edit_pass.getOTP())) {
						Toast.makeText(ActivityLocked.this, "Password not matched, Try Again", Toast.LENGTH_SHORT).show();
						return;
					}
				}

				bottomSheetPassword.dismiss();

			}
		});

		card_later.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bottomSheetPassword.dismiss();
				finish();
			}
		});

		btn_forget_pass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The check sheet is dismissed before the recovery sheet opens, so only one of the
				// two is ever on screen.
				bottomSheetPassword.dismiss();
				forgetPassDialog();
			}
		});

		bottomSheetPassword.show();

	}

	/**
	 * Shows the stored hint and asks for the recovery mail. When the entry matches, the stored
	 * password is shown in a centered long toast and the sheet closes. Like the check sheet, it
	 * cannot be cancelled, and Later finishes the activity.
	 */
	private void forgetPassDialog() {

		bottomSheetForget = new BottomSheetDialog(this);
		bottomSheetForget.setContentView(R.layout.bottom_sheet_forget);
		bottomSheetForget.setCancelable(false);
		bottomSheetForget.setCanceledOnTouchOutside(false);
		BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(bottomSheetForget.findViewById(R.id.design_bottom_sheet));
		behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
		behavior.setPeekHeight(0);

		TextView txt_pass_hint = bottomSheetForget.findViewById(R.id.txt_pass_hint);
		CardView card_submit = bottomSheetForget.findViewById(R.id.card_submit);
		CardView card_later = bottomSheetForget.findViewById(R.id.card_later);
		EditText edit_mail = bottomSheetForget.findViewById(R.id.edit_pass_mail);

		txt_pass_hint.setText("Password Hint : " + settings.getLockerHint());

		card_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (edit_mail != null) {
					if (edit_mail.getText().toString().isEmpty()) {
						edit_mail.setError("Enter recovery mail address");
						return;
					}
				}

				if (edit_mail != null) {
					if (!edit_mail.getText().toString().trim().equalsIgnoreCase(("" + settings.getRecoveryMail()).trim())) {
						edit_mail.setError("Recovery mail address not matching");
						return;
					}
				}

				Toast toast = Toast.makeText(ActivityLocked.this, "Password is : " + settings.getLockerPass(), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();

				bottomSheetForget.dismiss();

			}
		});

		card_later.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bottomSheetForget.dismiss();
				finish();
			}
		});

		bottomSheetForget.show();

	}

	/**
	 * Unlike the other two sheets, this one keeps the default cancel behaviour. The four checks
	 * must all pass before anything is stored. Later only dismisses the sheet, so no password is
	 * saved and the next onCreate opens this sheet again.
	 */
	private void setPassDialog() {

		BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
		bottomSheetDialog.setContentView(R.layout.bottom_sheet_locked);
		BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(bottomSheetDialog.findViewById(R.id.design_bottom_sheet));
		behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
		behavior.setPeekHeight(0);

		MyOtpview edit_pass = bottomSheetDialog.findViewById(R.id.edit_pass_word);
		EditText edit_pass_hint = bottomSheetDialog.findViewById(R.id.edit_pass_hint);
		EditText edit_mail = bottomSheetDialog.findViewById(R.id.edit_pass_mail);

		CardView card_submit = bottomSheetDialog.findViewById(R.id.card_submit);
		CardView card_later = bottomSheetDialog.findViewById(R.id.card_later);

		card_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (edit_pass != null) {
					if (edit_pass.getOTP() == null || edit_pass.getOTP().isEmpty()) {
						Toast.makeText(ActivityLocked.this, "Enter Password", Toast.LENGTH_SHORT).show();
						return;
					}
				}

				if (edit_pass != null) {
					// hasValidOTP is the only rule on the password's form here; checkPassDialog
					// later compares the saved string exactly.
					if (!edit_pass.hasValidOTP()) {
						Toast.makeText(ActivityLocked.this, "Enter Valid Password", Toast.LENGTH_SHORT).show();
						return;
					}
				}

				if (edit_pass_hint != null) {
					if (edit_pass_hint.getText().toString().isEmpty()) {
						edit_pass_hint.setError("Enter Password Hint");
						return;
					}
				}

				if (edit_mail != null) {
					if (edit_mail.getText().toString().isEmpty()) {
						edit_mail.setError("Enter Recovery Email");
						return;
					}
				}

				Toast.makeText(ActivityLocked.this, "Password Saved", Toast.LENGTH_LONG).show();

				// The values are written only after every check has passed. save() persists them,
				// so checkPassDialog reads them on later launches.
				settings.setLockerPass("" + edit_pass.getOTP());
				settings.setLockerHint("" + edit_pass_hint.getText().toString());
				settings.setRecoveryMail("" + edit_mail.getText().toString());
				settings.save();

				bottomSheetDialog.dismiss();

			}
		});

		card_later.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bottomSheetDialog.dismiss();
			}
		});

		bottomSheetDialog.show();

	}

	/**
	 * The load is asynchronous and its result arrives only through these callbacks. If back is
	 * pressed before the load finishes, mInterstitialAd is still null and no ad is shown.
	 */
	private void initInterstitialAds() {

		AdRequest adRequest = new AdRequest.Builder().build();

		InterstitialAd.load(this, getString(R.string.interstitial_ad_key), adRequest,
				new InterstitialAdLoadCallback() {
					@Override
					public void onAdFailedToLoad(@NonNull LoadAdError adError) {
						mInterstitialAd = null;
					}

					@Override
					public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
						mInterstitialAd = interstitialAd;
						mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
							@Override
							public void onAdDismissedFullScreenContent() {
								mInterstitialAd = null;
							}

							@Override
							public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
								mInterstitialAd = null;
							}
						});
					}
				});

	}

	/**
	 * Returns true only when UiModeManager reports television mode; a null service counts as not a
	 * TV.
	 */
	private boolean isTelevision() {

		UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
		return uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;

	}

	/**
	 * Counts both preinstalled apps and updated preinstalled apps as system apps. A package that
	 * is not installed returns false.
	 */
	private boolean isSystemPackage(String pkg_name) {

		try {
			PackageManager manager = getPackageManager();
			ApplicationInfo info = manager.getApplicationInfo(pkg_name, 0);
			return ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) || ((info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}

	}

	/**
	 * From API 26 the manifest category decides; on earlier releases the FLAG_IS_GAME bit decides.
	 * A missing package returns false, so the restore path treats it as a non-game.
	 */
	private boolean packageIsGame(String pkg_name) {

		try {
			PackageManager manager = getPackageManager();
			ApplicationInfo info = manager.getApplicationInfo(pkg_name, 0);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				return info.category == ApplicationInfo.CATEGORY_GAME;
			} else {
				return (info.flags & ApplicationInfo.FLAG_IS_GAME) == ApplicationInfo.FLAG_IS_GAME;
			}
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}

	}

}
