/*
 * Binds a list of GiftEntity rows to a ListView and lets the user claim or copy gift codes.
 * getView fills each recycled row through a GiftViewHolder. A row without a code shows a
 * remaining-percentage bar and a claim button wired by bindTakeClick; a row with a code shows it
 * and copies it on tap. Tapping a row opens a detail dialog with its own claim or copy button.
 * Both claim paths post a getGiftCode request through HttpHelper and share the requesting flag.
 * They report back by sending what codes to handler, which handleMessage turns into toasts,
 * clipboard copies, dialog dismissal and list refreshes.
 */
package com.norvinor.sdk.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvinor.sdk.handler.ActivityHandler;
import com.norvinor.sdk.floatBall.util.ResourceUtil;
import com.norvinor.sdk.httplister.HttpResultLister;
import com.norvinor.sdk.model.Constant;
import com.norvinor.sdk.model.GiftEntity;
import com.norvinor.sdk.net.HttpHelper;
import com.norvinor.sdk.presenter.LoginPresenter;
import com.norvinor.sdk.presenter.NormalUtil;
import com.norvinor.sdk.presenter.ShareManager;
import com.norvinor.sdk.view.BorderTextView;
import com.norvinor.sdk.view.ColorPressChangeButton;
import com.norvinor.sdk.view.CustomProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GiftAdapter  extends BaseAdapter implements ActivityHandler.MessageCallback        {

	/**
	 * Used for inflation, resource lookups, the clipboard service and toasts throughout the
	 * adapter.
	 */
	private Activity activity;
	private LayoutInflater inflater;
	/**
	 * userId and gameId are read once in the constructor and used only by bindTakeClick; the
	 * detail dialog instead reads the token from ShareManager at tap time and the game id from the
	 * entity.
	 */
	private String userId="";
	private String gameId="";
	/**
	 * Network callbacks send their results here as what codes 0, 1 and 2 rather than touching
	 * views directly; handleMessage acts on them.
	 */
	private  Handler handler=null;
	/**
	 * Shared by every row's claim button and the dialog button. It is set before a post and
	 * cleared in both Success and Error, so while one request is pending any further claim tap is
	 * ignored.
	 */
	private boolean requesting=false;
	/**
	 * Starts empty so getCount is 0 before data arrives; setGifts replaces it wholesale.
	 */
	private List<GiftEntity> gifts = new ArrayList<GiftEntity>();
	/**
	 * Holds the most recently opened detail dialog so handleMessage can close it after a dialog
	 * claim; each row tap overwrites it.
	 */
	private AlertDialog giftDialog;

	public GiftAdapter(Activity _activity){ 
		activity=_activity;
		ApplicationInfo appInfo = NormalUtil.getAppInfo(activity);
		if (appInfo != null) {
			// Bundle.getInt returns 0 for an absent key, so gameId becomes "0" rather than empty
			// in that case; it stays empty only when appInfo is null.
			gameId=appInfo.metaData.getInt("aiwu.GameId")+"";
		}
		handler=new ActivityHandler<GiftAdapter>(this);
		userId = ShareManager.getUserId( activity);	
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount() {

		return gifts != null ? gifts.size() : 0;
	}
	/**
	 * A null argument is ignored and the current rows stay; otherwise the caller's list itself
	 * becomes the backing list and the view is refreshed.
	 */
	public void setGifts(List<GiftEntity> _gifts) {

		if (_gifts != null) {
			gifts = _gifts;
			notifyDataSetChanged();
		}

	}

	@Override
	public Object getItem(int position) {

		return gifts != null ? gifts.get(position) : null;
	}

	@Override
	public long getItemId(int position) {

		// Every row reports id 0, so rows cannot be told apart by id.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		GiftViewHolder holder;

		// Only a fresh inflation looks up the child views; a recycled row gets them back from the
		// holder stored in its tag.
		if (convertView == null) {
			holder = new GiftViewHolder();
			convertView = inflater.inflate(ResourceUtil.getLayoutId(activity, "aiwu_sdk_gift_item"), null);

			holder.titleView = convertView.findViewById(ResourceUtil.getId(activity, "gift_title"));
			holder.middleView=convertView.findViewById(ResourceUtil.getId(activity, "middle_content"));
			holder.bottomView = convertView.findViewById(ResourceUtil.getId(activity, "bottom_content"));
			holder.progressBar = convertView.findViewById(ResourceUtil.getId(activity,"cpbar"));     
			holder.takeButton = convertView.findViewById(ResourceUtil.getId(activity, "gift_take"));
			holder.layout=convertView.findViewById(ResourceUtil.getId(activity, "rl_list"));
			holder.rightView=convertView.findViewById(ResourceUtil.getId(activity, "right_content"));
			convertView.setTag(holder);
		} else {
			holder = (GiftViewHolder) convertView.getTag();
		}
		// Declared final so the listeners created below capture the entity for this binding, not
		// whatever the recycled row showed before.
		final GiftEntity entity=gifts.get(position);
		// The listener is replaced on every bind, so a recycled row always opens the dialog for
		// its current entity.
		holder.layout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				View view = inflater.inflate(ResourceUtil.getLayoutId(activity, "aiwu_sdk_gift_detail"), null);
				// The dialog is shown before its window gets the custom content, so setContentView
				// fills the window of the dialog already on screen.
				giftDialog = new AlertDialog.Builder(activity,ResourceUtil.getStyleId(activity, "myCorDialog1")).create();
				giftDialog.show();
				Window window = giftDialog.getWindow();
				giftDialog.setCanceledOnTouchOutside(true);
				window.setContentView(view);
				// Clearing this flag lets views inside the dialog work with the soft keyboard.
				window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
				window.getDecorView().setPadding(10, 10, 10, 10);
				TextView title = view.findViewById(ResourceUtil.getId(activity, "gift_title"));
				TextView content = view.findViewById(ResourceUtil.getId(activity, "tv_giftcontent"));
				TextView giftvaliddate = view.findViewById(ResourceUtil.getId(activity, "giftvaliddate"));
				TextView giftmanuals = view.findViewById(ResourceUtil.getId(activity, "tv_giftmanuals"));
				ColorPressChangeButton takeButton=view.findViewById(ResourceUtil.getId(activity, "btn_gift_take"));
				if(entity!=null)
				{
					// The request params are built when the row is tapped, using the current
					// stored token and the entity's own game and gift ids.
					final Map<String, String> params = new HashMap<String, String>();
					params.put("Token", ShareManager.getUserId(activity));
					params.put("Action", "getGiftCode");
					params.put("Serial", NormalUtil.getUniquePsuedo());
					params.put("GameId", entity.getGameId()+"");
					params.put("GiftId",entity.getGiftId()+"");
					title.setText(entity.getName());
					content.setText(entity.getvContent());
					giftvaliddate.setText(entity.getValidDate());
					giftmanuals.setText(entity.getManuals());
					// An entity that already has a code turns the dialog button into a copy
					// action; otherwise the button claims one.
					if (!NormalUtil.isEmpty(entity.getGiftCode())) {
						takeButton.setText("复制礼包码");
						takeButton.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);  
								cmb.setPrimaryClip(ClipData.newPlainText(entity.getGiftCode(), entity.getGiftCode()));
								NormalUtil.showToast(activity, "礼包码复制成功，祝您游戏愉快");
							}
						});
					} else {
						takeButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (!requesting) {
									requesting = true;
									HttpHelper.getInstance().post(Constant.HomeUrl + "Get.aspx", params,
											new HttpResultLister() {
												@Override
												public void Success(int statusCode, String content) {
													// The flag is cleared first so the button works
													// again even if parsing below throws. Code defaults
													// to -1 when absent and then falls to the default
													// branch. Nothing is sent when Message is missing or
													// the status is not 200.
													requesting = false;
													try {
														if (statusCode == 200) {
															JSONObject jsonObject = new JSONObject(content);
															int code = -1;
															if (jsonObject.has("Code")) {
																code = jsonObject.getInt("Code");
															}
															if (jsonObject.has("Message")) {
																switch (code) {
																// On success the code from Message is stored in the
																// entity, and what 2 makes handleMessage copy it,
																// close the dialog and refresh the list.
																case 0:
																	if (entity != null) {
																		Message message = new Message();
																		message.what = 2;
																		entity.setGiftCode(jsonObject.getString("Message"));
																		// Only this dialog path lowers the surplus by one;
																		// the row path in bindTakeClick only stores the
																		// code.
																		entity.setSurplus(entity.getSurplus() - 1);
																		message.obj = entity;
																		handler.sendMessage(message);
																	}
																	break;
																case 110:
																	if (jsonObject.has("Message")) {
																		Message message = new Message();
																		message.what = 0;
																		message.obj = jsonObject.getString("Message");
																		handler.sendMessage(message);
																	}
																	// Code 110 shows the server's message and then logs
																	// the user out through LoginPresenter.
																	LoginPresenter.getInstance().LogoutForUserCenter();
																	break;
																default:
																	if (jsonObject.has("Message")) {
																		Message message = new Message();
																		message.what = 0;
																		message.obj = jsonObject.getString("Message");
																		handler.sendMessage(message);
																	}
																	break;
																}
															}
														}
													} catch (Exception ex) {
													}

												}

												@Override
												public void Error(Exception exception) {
													// A failed request only frees the flag; the user
													// sees no message.
													requesting = false;
												}
											});
								}
							}
						});
					}
				}
			}
		});
		holder.titleView.setText(entity.getName());
		holder.bottomView.setText("礼包内容："+entity.getvContent());
		// When there is no code yet, the row shows its claim state: no middle text, a progress bar
		// and the remaining percentage.
		if(NormalUtil.isEmpty(entity.getGiftCode()))
		{
			holder.takeButton.setText("领取");
			holder.middleView.setVisibility(View.GONE);
			int percent=0;
			if(entity.getTotal()!=0)
			{
				// Integer math truncates: 30 left of 120 gives 3000 / 120 = 25, shown as 25%, and
				// 1 of 3 gives 33. A total of 0 skips the division and leaves 0.
				percent=entity.getSurplus()*100/entity.getTotal();
			}
			holder.progressBar.setProgress(percent, 100);
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.rightView.setText("剩余"+percent+"%");
			holder.rightView.setVisibility(View.VISIBLE);
			bindTakeClick(holder.takeButton, entity.getGiftId(),entity);
		}else
		{
			holder.middleView.setVisibility(View.VISIBLE);
			// The code is rendered through Html.fromHtml so it shows bold and coloured after the
			// label.
			holder.middleView.setText(Html.fromHtml("礼包码："+"<font color=\"#5d9cec\" style=\"font-weight:bold;\">"+entity.getGiftCode()+"</font>"));
			holder.progressBar.setVisibility(View.GONE);
			holder.rightView.setVisibility(View.GONE);
			holder.takeButton.setText("复制");
			// This replaces any claim listener left on the recycled button, so a claimed row only
			// copies.
			holder.takeButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);  
					cmb.setPrimaryClip(ClipData.newPlainText(entity.getGiftCode(), entity.getGiftCode()));
					NormalUtil.showToast(activity, "礼包码复制成功，祝您游戏愉快");
				}
			});
		}
		return convertView;
	}
	/**
	 * Attaches a claim handler to a row's button using the cached userId and gameId; when gameId
	 * is empty no listener is attached here. On code 0 the code is stored in the entity and what 1
	 * refreshes the list, so the row rebinds into its copy state. Any other code with a Message
	 * shows that text as a toast.
	 */
	private void bindTakeClick(BorderTextView borderTextView,final int giftId,final GiftEntity entity) {
		if (!NormalUtil.isEmpty(gameId)) {
			// The params are built once per bind, so the Serial value is fixed when the row is
			// bound, not when it is tapped.
			final Map<String, String> params = new HashMap<String, String>();
			params.put("Token", userId);
			params.put("Action", "getGiftCode");
			params.put("Serial", NormalUtil.getUniquePsuedo());
			params.put("GameId", gameId);
			params.put("GiftId", giftId + "");
			borderTextView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (!requesting) {
						requesting = true;
						HttpHelper.getInstance().post(Constant.HomeUrl + "Get.aspx", params, new HttpResultLister() {
							@Override
							public void Success(int statusCode, String content) {
								requesting = false;
								try {
									if (statusCode == 200) {
										JSONObject jsonObject = new JSONObject(content);
										int code = -1;
										if (jsonObject.has("Code")) {
											code = jsonObject.getInt("Code");
										}
										if (jsonObject.has("Message")) {
											switch (code) {
											case 0:
												if (entity != null) {
													entity.setGiftCode(jsonObject.getString("Message"));
													handler.sendEmptyMessage(1);
												}
												break;
											default:
												if (jsonObject.has("Message")) {
													Message message = new Message();
													message.what = 0;
													message.obj = jsonObject.getString("Message");
													handler.sendMessage(message);
												}
												break;
											}
										}
									}
								} catch (Exception ex) {
								}

							}

							@Override
							public void Error(Exception exception) {
								requesting = false;
							}
						});
					}
				}
			});
		}
	}
	/**
	 * Caches a row's child views in its tag so a recycled row skips the findViewById lookups.
	 */
	static class GiftViewHolder {
		RelativeLayout layout;
		TextView titleView;
		TextView middleView;
		TextView bottomView;
		CustomProgressBar progressBar;
		BorderTextView takeButton;
		TextView rightView;
	}
	/**
	 * Runs for messages sent to handler. Code 0 toasts msg.obj as text and 1 refreshes the rows.
	 * Code 2 copies the entity's code, toasts, closes the last detail dialog and refreshes. Other
	 * codes are ignored.
	 */
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			notifyDataSetChanged();
			break;
		case 2:
			// Any exception in this branch, such as an obj that is not a GiftEntity, is caught and
			// the step is dropped.
			try
			{
				GiftEntity entity=(GiftEntity) msg.obj;
				ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);  
				cmb.setPrimaryClip(ClipData.newPlainText(entity.getGiftCode(), entity.getGiftCode()));
				NormalUtil.showToast(activity, "礼包码复制成功，祝您游戏愉快");
				// giftDialog stays null until some row has been tapped, so a claim can arrive with
				// no dialog to close.
				if(giftDialog!=null)
				giftDialog.cancel();
				notifyDataSetChanged();
			}catch(Exception ex){}
			break;
		case 0:
			NormalUtil.showToast(activity,msg.obj.toString());
			break;
		}

	}
}
