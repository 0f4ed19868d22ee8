/*
 * Collects stateless static helpers that the app's screens call directly, with no shared state of
 * their own. Network, login and update checks read the shared `MyAppliction.user_msg`, `appUri`
 * and `serVer_ini_data`, so those must be filled in before the calls. Emoji rendering works in two
 * steps: `AddEmoji` writes a bracketed tag into an `EditText`, then the `HandlerEmoji` and
 * `ShowName` overloads scan text for bracketed tags and swap each one for a scaled drawable found
 * by reflection on `R.drawable`. The relative time labels count calendar days through `GetDay`, and
 * the dialog helpers all build a `CustomDialog` or `Pop_Hint_Wind` with two buttons.
 */
package com.example.qingzhou.Tool;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.example.qingzhou.Activity.Activity_ThemeMinute;
import com.example.qingzhou.Activity.Activity_VideoPlay;
import com.example.qingzhou.Activity.MyAppliction;
import com.example.qingzhou.Activity.User_Login;
import com.example.qingzhou.BuildConfig;
import com.example.qingzhou.Data_Model.Chat_Obj;
import com.example.qingzhou.Data_Model.UserMessage;
import com.example.qingzhou.R;
import com.example.qingzhou.Window.CustomDialog;
import com.example.qingzhou.Window.Pop_Hint_Wind;
import com.tencent.cos.xml.utils.StringUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Function_Gather {

    /**
     * Asks the server for one theme's details, sending request number 4010 with the theme id and
     * the current user's id. Only when the request succeeds does it open `Activity_ThemeMinute`,
     * passing the result's `toString()` as "Theme_Msg". A failure shows a one-button error dialog
     * and does not navigate.
     */
    public static void openTheme(final Context context, String ThemeID) {
        UserMessage user_msg = MyAppliction.user_msg;
        Map<String, Object> param = new HashMap<>();
        param.put("number", 4010);
        param.put("ThemeID", ThemeID);
        param.put("userID", user_msg.getId());

        new ApiClient().requestNetHandle(context, MyAppliction.appUri.get_ass_ThemeMsg, param, new ResultListener() {
            @Override
            public void onSuccess(Object object, String resultMsg) {
                Intent intent = new Intent(context, Activity_ThemeMinute.class);
                intent.putExtra("Theme_Msg", object.toString());
                intent.putExtra("XianQing", 0);
                context.startActivity(intent);
            }

            @Override
            public void onFailure(int resultCode, String resultMsg) {
                Function_Gather.PopupDownLoad(context, "失败", resultMsg, "确定");
            }
        });
    }

    /**
     * Reads only the fields declared on the object's runtime class; inherited fields are not
     * included, while static fields are. A field that throws `IllegalAccessException` is logged
     * and left out of the map, so the map can have fewer entries than the class has fields.
     */
    public static Map<String, Object> ObjectToMap(Object obj) {
        Map<String, Object> map = new HashMap<String, Object>();
        Class<?> cla = obj.getClass();// 获取Class的方法1
        Field[] fs = cla.getDeclaredFields();//通过反射机制得到类的字段
        for (Field field : fs) {
            field.setAccessible(true);
            try {
                map.put(field.getName(), field.get(obj)); //循环给值
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    //播放提示音
    public static void play_voice(Context context) {
        // This manager instance is never used; the ringtone is looked up through the static
        // `getRingtone` call below.
        RingtoneManager manager = new RingtoneManager(context);
        //获取专用于通知的uri type = RingtoneManager.TYPE_NOTIFICATION
        Uri notificationUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        //通过uri获取ringtone
        Ringtone ringtone = RingtoneManager.getRingtone(context, notificationUri);
        //播放铃声
        ringtone.play();
    }

    //前往打开授权通知
    public static void open_QX(final Context context, String msg) {
        // Clicking "立即开启" opens this app's system details page with request code 2. The context
        // must therefore be an `Activity`, or the cast in the click handler throws.
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setMessage(msg);
        builder.setTitle("程序申请权限");

        builder.setNegativeButton("立即开启", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                //前往打开通知
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                Uri uri = Uri.fromParts("package", context.getPackageName(), null);//在此处前往设置app的详情界面
                intent.setData(uri);
                ((Activity) context).startActivityForResult(intent, 2);
                dialog.dismiss();
            }
        });

        builder.setPositiveButton("取消",
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.create().show();
    }

    //检查用户权限
    public static boolean inspect_QX(Context context, String QX_Str, int code) {
        // Returns true only when the permission is already granted. Otherwise it starts the
        // runtime request and returns false, and the user's answer arrives in the activity's
        // permission callback under `code`. Below API 23 it returns false without asking.
        Log.d("检查权限", " - " + ContextCompat.checkSelfPermission(context, QX_Str));

        //未获取权限
        if (ContextCompat.checkSelfPermission(context, QX_Str) != PackageManager.PERMISSION_GRANTED) { //没有权限
            //申请权限
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ((Activity) context).requestPermissions(new String[]{QX_Str}, code);
            }
            return false;
        } else {
            return true;//有权限
        }
    }

    //显示用户的昵称 给其设置一个颜色
    public static void show_chat_Name(Chat_Obj BJ_Obj, TextView ui) {
        // Pure black "#000000" is shown as grey "#757575" instead; any other stored color is used
        // as given. The value must parse with `Color.parseColor`, or it throws.
        ui.setTextColor(Color.parseColor(BJ_Obj.getName_Color().equals("#000000") ? "#757575" : BJ_Obj.getName_Color()));
        ui.setText(BJ_Obj.getUser_name());
    }

    //显示 短时 例如 8：10：50
    public static String stringForTime_2(long timeMs) {
        Date dateOld = new Date(timeMs); // 根据long类型的毫秒数生命一个date类型的时间

        //系统时间
        long temp = System.currentTimeMillis();
        // The day gap counts calendar days between the stamp and now. Example: now 1 January and
        // stamp 31 December give 1, which picks the "昨天" label.
        int Total_time = (int) (GetDay(temp) - GetDay(timeMs));

        String strs = new SimpleDateFormat("HH:mm:ss").format(dateOld); // 把date类型的时间转换为string

        //3600秒 1小时 1000=一秒 发表间隔
        long Time_Th = (temp - timeMs) / 1000;

        if (Time_Th < 15000)
            return strs;

        if (Total_time == 0) {
            return "今天 " + strs;
        } else if (Total_time == 1) {
            return "昨天 " + strs;
        } else if (Total_time == 2) {
            return "前天 " + strs;
        } else {
            return new SimpleDateFormat("yyyy-MM-dd").format(dateOld);
        }
    }

    //播放视频
    public static void playVideo(Context context, String url, String Name) {
        // Only the URL is forwarded, as "video_uri" (the key the player reads); "VideoName" is
        // always the empty string.
        Intent intent = new Intent(context, Activity_VideoPlay.class);
        intent.putExtra("video_uri", url);
        intent.putExtra("VideoName", "");
        context.startActivity(intent);
    }

    // 应用名或包名
    // 判断是否安装了指定应用
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            PackageManager packageManager = context.getPackageManager();
            // `getPackageInfo` throws `NameNotFoundException` when the package is absent. That
            // exception is the only path that returns false.
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void hideInput(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        /* 隐藏软键盘 */
        View v = activity.getWindow().peekDecorView();
        if (null != v) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    public static void setOccupation(TextView textView, String occupation) {
        // Blank text, or one of the placeholder values "新用户", "职业" and "Occupation", hides the
        // view. The other branch sets the text and shows the view again.
        if (isEmpty(occupation) || occupation.equals("新用户") || occupation.equals("职业") || occupation.equals("Occupation")) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(occupation);
            textView.setVisibility(View.VISIBLE);
        }
    }

    //复制内容 以及添加内容
    public static void CopyString(Context context, String str) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        //创建一个剪贴数据集，包含一个普通文本数据条目（需要复制的数据）
        ClipData clip = ClipData.newPlainText("Label", str);
        // 把数据集设置（复制）到剪贴板
        clipboard.setPrimaryClip(clip);
    }

    //打电话
    public static void callPhone(Context context, String Phone) {
        // `ACTION_DIAL` opens the dialer with the number filled in but does not place the call.
        // `NEW_TASK` lets this start from a non-Activity context.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Phone));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    //获取现在时间
    public static String getSystemTime(String type) {
        SimpleDateFormat formatter;
        //获取当前时间戳

        long timeStamp = System.currentTimeMillis();

        //对时间戳进行处理
        Date date = new Date(timeStamp);
        // `type` is a `SimpleDateFormat` pattern. For example, "yyyy-MM-dd" gives the current date
        // in the device's default time zone.
        formatter = new SimpleDateFormat(type);
        return formatter.format(date);
    }


    public static String stringForTime3(long timeMs) {
        Date date = new Date(timeMs);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date); // 把date类型的时间转换为string
    }

    //删除标点符号
    public static String removePunctuation(String sourceString) {
        // `\p{Punct}` in Java covers ASCII punctuation only, so full-width Chinese punctuation
        // such as "，" survives. For example, "a,b!" becomes "ab".
        return sourceString.replaceAll("[\\p{Punct}]", "");
    }

    public static void WX_Share_Text(Context context, String text, int type) {
        String APP_ID = MyAppliction.serVer_ini_data.getWX_APP_ID();
        // The app id comes from the server config in `MyAppliction.serVer_ini_data`, so that
        // config must be loaded before sharing.
        IWXAPI api = WXAPIFactory.createWXAPI(context, APP_ID, true);
        api.registerApp(APP_ID);

        //初始化一个 WXTextObject 对象，填写分享的文本内容
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;

        //用 WXTextObject 对象初始化一个 WXMediaMessage 对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = text;

        //构造一个Req 发送消息的req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求（必填）
        req.message = msg;
        // A `type` of 0 sends to a single chat session; any other value posts to the timeline.
        req.scene = type == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
    }

    //WeiXin Share Web 分享网页
    public static void WX_Share_Web(Context context, String url, String title, String bref, Bitmap bitmap, int type) {
        String APP_ID = MyAppliction.serVer_ini_data.getWX_APP_ID();

        IWXAPI api = WXAPIFactory.createWXAPI(context, APP_ID, true);
        api.registerApp(APP_ID);

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = bref;

        Bitmap thumb = bitmap;
        // The caller's bitmap is recycled right after it is set as the thumbnail. Callers must not
        // draw or reuse it after this call.
        msg.setThumbImage(thumb);
        thumb.recycle();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A millisecond timestamp serves as the transaction id here, with no type prefix, unlike
        // `buildTransaction`.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = type == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
    }

    public static String buildTransaction(final String type) {
        // Example: "text" at 1700000000000 ms gives "text1700000000000". A null type gives the
        // bare millisecond count.
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Both buttons only dismiss the dialog. The `bar` label goes on the negative slot and a fixed
     * "取消" goes on the positive slot.
     */
    public static void PopupDownLoad(Context context, String title, String vGuangGao, String bar) {
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setMessage(vGuangGao);
        builder.setTitle(title);
        builder.setNegativeButton(bar, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("取消",
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }


    /**
     * Reports the choice through `call_back.onSuccess(code, 0)`: code 1 when the `bar` button is
     * pressed, code 0 for "取消". The callback runs before the dialog is dismissed.
     */
    public static void PopupDownLoad(Context context, String title, String vGuangGao, String bar, Call_Back call_back) {
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setMessage(vGuangGao);
        builder.setTitle(title);
        builder.setNegativeButton(bar, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                call_back.onSuccess( 1, 0);
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("取消",
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        call_back.onSuccess(0, 0);
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    public static void SetViewHight(View view, int Hight) {
        // The view's parent must be a `RelativeLayout`, or this cast throws `ClassCastException`.
        // The height is in pixels.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        layoutParams.height = Hight;
        view.setLayoutParams(layoutParams);
    }

    public static List<String> suitedPhone(String destStr) {
        List<String> result = new ArrayList<>();
        // This first pattern is anchored with ^ and $, so it matches only when the whole input is
        // one 11-digit mobile number. In that case the loop runs at most once.
        Pattern p = Pattern.compile("^((13[0-9])|(14[5,7,9])|(15[0-3,5-9])|(166)|(17[3,5,6,7,8])|(18[0-9])|(19[8,9]))\\d{8}$");
        Matcher m = p.matcher(destStr);

        while (m.find()) {
            String group = m.group();
            if (group.length() > 8) {
                result.add(group);
            }
        }
        // Any anchored mobile match returns at once, and the looser pattern below is tried only
        // when that match fails.
        if (result.size() > 0) {
            return result;
        }

        // This fallback is not anchored, so it finds numbers anywhere in the text. That includes
        // landlines such as "010-12345678" or "0755 1234567", and mobile numbers with 13x or
        // 15[1089] prefixes.
        Matcher m2 = Pattern.compile("0\\d{2,3}[-]?\\d{7,8}|0\\d{2,3}\\s?\\d{7,8}|13[0-9]\\d{8}|15[1089]\\d{8}").matcher(destStr);

        while (m2.find()) {
            String group = m2.group();
            if (group.length() > 8) {
                result.add(group);
            }
        }
        return result;
    }

    public static byte[] getBytesFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG at quality 100 still has no alpha channel, so transparent pixels come out opaque in
        // the returned bytes.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.toByteArray();
    }

    //将字符串转换为字符集合
    public static List<String> String_List(String str) {
        List<String> strings = new ArrayList<>();
        // Adds one entry per UTF-16 char, so a character outside the Basic Multilingual Plane
        // becomes two entries.
        for (int i = 0; i < str.length(); i++) {
            strings.add(str.charAt(i) + "");
        }
        return strings;
    }

    //获取文件名称
    public static String get_uri_file_name(String Url) {
        // Keeps the last segment after splitting on "/". For example, "a/b/c.png" gives "c.png".
        // Java's split drops trailing empty pieces, so "a/b/" gives "b".
        String[] strings = Url.split("/");
        String text = "";
        for (String s : strings) {
            text = s;
            System.out.println("取文件名：" + text);
        }
        return text;
    }

    public static void ShowName(Context context, String str, TextView textView, String KSColor, String Qing) {
        SpannableString spannable = new SpannableString(str);
        Resources res = context.getResources();

        // The bracket is a character class, not a literal "emoji_" prefix. It matches "[" plus one
        // or more word characters, dots or asterisks, then "]", so the field lookup decides
        // whether the tag is real.
        String regex = "\\[([emoji_.*\\w])+\\]";//表情匹配规则
        Pattern pattern = Pattern.compile(regex);

        Matcher matcher = pattern.matcher(spannable);
        while (matcher.find()) {
            try {
                String key = matcher.group();

                int start = matcher.start();
                int imgRes = 0;

                String name = key.replace("[", "").replace("]", "");
                // Looks up the tag text (without brackets) as a static field on `R.drawable`. An
                // unknown name throws `NoSuchFieldException`, which the catch below logs, and that
                // tag stays as plain text.
                imgRes = Integer.parseInt(R.drawable.class.getDeclaredField(name)// 通过上面匹配得到的字符串来生成图片资源id
                        .get(null).toString());

                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), imgRes);// 根据图片资源id来得到bitmap对象

                if (bitmap != null) {
                    int i = (int) textView.getTextSize();
                    // The image is scaled to (text size + 2) × text size pixels. For example, a 40
                    // px font gives a 42×40 image.
                    Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap, i + 2, i, true);//修改对应的高度宽度
                    ImageSpan imageSpan = new ImageSpan(context, bitmap2);// 创建一个ImageSpan

                    // `emoji_gly` always uses "#ff6600", `emoji_vip` and `emoji_jing` use
                    // `KSColor`, and every other tag uses `Qing`. Each must be a string
                    // `Color.parseColor` accepts.
                    String color = Qing;
                    if (name.equals("emoji_gly")) {
                        color = "#ff6600";
                    } else if (name.equals("emoji_vip") || name.equals("emoji_jing")) {
                        color = KSColor;
                    }

                    // The color span starts at 0 and is as long as the whole text minus the tag.
                    // For "Tom[emoji_vip]" that is 14−11=3, which colors just "Tom" when the tag
                    // ends the string.
                    spannable.setSpan(new ForegroundColorSpan(Color.parseColor(color)),
                            0,
                            str.length() - key.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    spannable.setSpan(imageSpan, start, start + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);// 用ImageSpan对象替换face
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        textView.setText(spannable);
    }

    //此处特殊需求，显示带符号 并修改颜色
    public static void ShowName(Context context, String str, TextView textView) {
        // Null or empty input returns early and leaves the `TextView` as it was.
        if (StringUtils.isEmpty(str)) {
            return;
        }

        SpannableString spannable = new SpannableString(str);
        Resources res = context.getResources();

        String regex = "\\[([emoji_.*\\w])+\\]";//表情匹配规则
        Pattern pattern = Pattern.compile(regex);

        Matcher matcher = pattern.matcher(spannable);
        while (matcher.find()) {
            try {
                String key = matcher.group();

                int start = matcher.start();
                int imgRes = 0;

                String name = key.replace("[", "").replace("]", "");
                imgRes = Integer.parseInt(R.drawable.class.getDeclaredField(name)// 通过上面匹配得到的字符串来生成图片资源id
                        .get(null).toString());

                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), imgRes);// 根据图片资源id来得到bitmap对象

                if (bitmap != null) {
                    int i = (int) textView.getTextSize();
                    Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap, i + 2, i, true);//修改对应的高度宽度
                    ImageSpan imageSpan = new ImageSpan(context, bitmap2);// 创建一个ImageSpan

                    // Starts red. The gly tag changes it to orange, vip and jing keep red, and any
                    // other recognised emoji makes the text black.
                    String color = "#FF0000";
                    if (name.equals("emoji_gly")) {
                        color = "#ff6600";
                    } else if (name.equals("emoji_vip") || name.equals("emoji_jing")) {
                        // 保持红色
                    } else {
                        color = "#000000";
                    }

                    spannable.setSpan(new ForegroundColorSpan(Color.parseColor(color)),
                            0,
                            str.length() - key.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    spannable.setSpan(imageSpan, start, start + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);// 用ImageSpan对象替换face
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        textView.setText(spannable);
    }

    public static void AddEmoji(Context mActivity, String str, EditText mTextView, int ZuiDa) {
        // The +2 counts the brackets around the tag. With limit 250, existing length 240 and tag
        // name "emoji_xx" (8), 240+8+2=250 is rejected.
        if (mTextView.getText().toString().length() + str.length() + 2 >= ZuiDa) //限制 输入字符串
        {
            return;
        }

        String _Bure = "[" + str + "]";

        int index = mTextView.getSelectionStart();// 获取光标所在位置
        Editable edit = mTextView.getEditableText();// 获取EditText的文字

        // A cursor at the end or invalid (negative) appends the tag; otherwise the tag is inserted
        // at the cursor.
        if (index < 0 || index >= edit.length()) {
            edit.append(_Bure);
        } else {
            edit.insert(index, _Bure);//光标所在位置插入文字
        }

        // `HandlerEmoji` replaces the `EditText`'s whole text with a rebuilt spannable, which
        // moves the cursor. That is why the selection is set again right after.
        HandlerEmoji(mActivity, edit.toString(), mTextView);// 将这些东西重新设置上去

        // Example: cursor at 3 and tag "[emoji_a]" (9 chars) put the cursor at 12, just past the
        // inserted tag.
        mTextView.setSelection(index + _Bure.length());// 光标移动到插入的表情之后
    }

    public static void AddEmoji(Context mActivity, String str, EditText mTextView) {
        // Same as the overload above, but with the limit fixed at 250 characters.
        if (mTextView.getText().toString().length() + str.length() + 2 >= 250) //限制 输入字符串
        {
            return;
        }
        int index = mTextView.getSelectionStart();// 获取光标所在位置
        String _Bure = "[" + str + "]";

        Editable edit = mTextView.getEditableText();// 获取EditText的文字

        if (index < 0 || index >= edit.length()) {
            edit.append(_Bure);
        } else {
            edit.insert(index, _Bure);//光标所在位置插入文字
        }

        HandlerEmoji(mActivity, edit.toString(), mTextView);// 将这些东西重新设置上去

        mTextView.setSelection(index + _Bure.length());// 光标移动到插入的表情之后
    }

    public static SpannableString HandlerEmoji(Context mActivity, String str, TextView mTextView, String name) {
        // Puts `name` in front of `str` and colors the first occurrence of `name` orange. The
        // emoji scan then runs over the combined text. The result is only returned, never set on
        // `mTextView`, which supplies just the text size.
        SpannableString spannable = getSpannable(mActivity, name + str, name, Color.parseColor("#fe8f00"));

        String REGEX_EMOTION = "\\[([emoji_.*\\w])+\\]";//表情匹配规则
        Pattern facePattern = Pattern.compile(REGEX_EMOTION);

        Matcher matcher = facePattern.matcher(spannable);
        while (matcher.find()) {
            try {
                String key = matcher.group();
                int start = matcher.start();
                int imgRes = 0;

                Class<R.drawable> cls = R.drawable.class;
                Field field = cls.getDeclaredField(key.replace("[", "").replace("]", ""));// 通过上面匹配得到的字符串来生成图片资源id
                Object obj = field.get(null);

                imgRes = Integer.parseInt(obj.toString());

                Bitmap bitmap = BitmapFactory.decodeResource(mActivity.getResources(), imgRes);// 根据图片资源id来得到bitmap对象

                if (bitmap != null) {
                    // Emoji here are square at text size + 15 px. For example, a 40 px font gives
                    // 55×55.
                    int i = (int) mTextView.getTextSize() + 15;
                    Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap, i, i, true);//修改对应的高度宽度
                    ImageSpan imageSpan = new ImageSpan(mActivity, bitmap2);// 创建一个ImageSpan

                    spannable.setSpan(imageSpan, start, start + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);// 用ImageSpan对象替换face
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return spannable;
    }

    /**
     * Builds image spans for every resolvable tag, writes the result into the `EditText` and
     * returns it as well. Unknown tags stay as literal bracketed text.
     */
    public static SpannableString HandlerEmoji(Context mActivity, String str, EditText mTextView) {
        SpannableString spannable = new SpannableString(str);

        Resources res = mActivity.getResources();

        String REGEX_EMOTION = "\\[([emoji_.*\\w])+\\]";//表情匹配规则
        Pattern facePattern = Pattern.compile(REGEX_EMOTION);

        Matcher matcher = facePattern.matcher(spannable);
        while (matcher.find()) {
            try {
                String key = matcher.group();
                int start = matcher.start();
                int imgRes = 0;

                Class<R.drawable> cls = R.drawable.class;
                Field field = cls.getDeclaredField(key.replace("[", "").replace("]", ""));// 通过上面匹配得到的字符串来生成图片资源id
                Object obj = field.get(null);

                imgRes = Integer.parseInt(obj.toString());

                Bitmap bitmap = BitmapFactory.decodeResource(mActivity.getResources(), imgRes);// 根据图片资源id来得到bitmap对象

                if (bitmap != null) {
                    int i = (int) mTextView.getTextSize() + 15;
                    Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap, i, i, true);//修改对应的高度宽度
                    ImageSpan imageSpan = new ImageSpan(mActivity, bitmap2);// 创建一个ImageSpan

                    spannable.setSpan(imageSpan, start, start + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);// 用ImageSpan对象替换face
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        mTextView.setText(spannable);

        return spannable;
    }

    /**
     * Same tag-to-image pass as the `EditText` version, applied to a `TextView` and also returned.
     */
    public static SpannableString HandlerEmoji(Context mActivity, String str, TextView mTextView) {
        SpannableString spannable = new SpannableString(str);

        Resources res = mActivity.getResources();

        String REGEX_EMOTION = "\\[([emoji_.*\\w])+\\]";//表情匹配规则
        Pattern facePattern = Pattern.compile(REGEX_EMOTION);

        Matcher matcher = facePattern.matcher(spannable);
        while (matcher.find()) {
            try {
                String key = matcher.group();
                int start = matcher.start();
                int imgRes = 0;

                Class<R.drawable> cls = R.drawable.class;
                Field field = cls.getDeclaredField(key.replace("[", "").replace("]", ""));// 通过上面匹配得到的字符串来生成图片资源id
                Object obj = field.get(null);

                imgRes = Integer.parseInt(obj.toString());

                Bitmap bitmap = BitmapFactory.decodeResource(mActivity.getResources(), imgRes);// 根据图片资源id来得到bitmap对象

                if (bitmap != null) {
                    int i = (int) mTextView.getTextSize() + 15;
                    Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap, i, i, true);//修改对应的高度宽度
                    ImageSpan imageSpan = new ImageSpan(mActivity, bitmap2);// 创建一个ImageSpan

                    spannable.setSpan(imageSpan, start, start + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);// 用ImageSpan对象替换face
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        mTextView.setText(spannable);

        return spannable;
    }

    //给 Text_string 中的 b_string 部分设置颜色
    public static SpannableString getSpannable(Context mActivity, CharSequence Text_string, CharSequence b_string, int Co) {
        // A null text gives an empty spannable. `b_string` must be non-null because `toString()`
        // is called on it.
        if (Text_string == null) {
            return new SpannableString("");
        }

        String text = Text_string.toString();
        String part = b_string.toString();

        SpannableString spannableString = new SpannableString(Text_string.toString());
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Co);
        int index = text.indexOf(part);
        // Only the first occurrence is colored. `SPAN_EXCLUSIVE_INCLUSIVE` makes text typed right
        // after the colored part take the same color.
        spannableString.setSpan(colorSpan, index, index + part.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        return spannableString;
    }

    public static void Toast(Context mActivity, String msg) {
        // Uses `LENGTH_LONG` on every call; there is no short variant here.
        Toast toast = Toast.makeText(mActivity, msg, Toast.LENGTH_LONG);
        toast.show();
    }

    public static void SetZhangTai(Activity mActivity) {
        StatusBarUtil.setRootViewFitsSystemWindows(mActivity, false);

        StatusBarUtil.setTranslucentStatus(mActivity);

        // When the dark status-bar call reports false, the bar falls back to a semi-transparent
        // black with alpha 0x55.
        if (!StatusBarUtil.setStatusBarDarkTheme(mActivity, true)) {
            StatusBarUtil.setStatusBarColor(mActivity, 0x55000000);
        }
    }

    public static void Set_Title(Activity mActivity, String msg) {
        // The calling activity's layout must contain `tv_Title_View_title`, or `findViewById`
        // returns null and `setText` throws.
        TextView mTextView_title = (TextView) mActivity.findViewById(R.id.tv_Title_View_title);
        mTextView_title.setText(msg);
    }

    //获取时间字符串
    public static String timeCtoTime(long time) {
        Date date = new Date(time);
        // Example output: "2024-03-05 08:10", with minutes but no seconds, in the default time
        // zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
    }

    public static String fen_y(int f) {
        DecimalFormat decimalFormat = new DecimalFormat("0.00");//格式化小数
        // Divides by 100 and keeps two decimals. For example, 1234 gives "12.34" and 5 gives
        // "0.05".
        String p = decimalFormat.format(f / 100.0);//返回的是String类型的
        return p;
    }

    //显示提示框 定时或温馨提示
    public static void Pop_Hint(Context context, String Context_Text) {
        // `create()` must run before `set_msg`. No callback is attached, so both buttons only
        // close the hint.
        Pop_Hint_Wind pop_hint_wind = new Pop_Hint_Wind(context);
        pop_hint_wind.create();
        pop_hint_wind.set_msg("提示", Context_Text, new String[]{"取消", "确定"});
    }

    //用户登陆检查 0 未登陆，否则已经登陆
    public static boolean User_if_Login(Context context, String Text_Info) {
        // A user id above 0 counts as logged in. Otherwise the login screen opens and false is
        // returned.
        if (MyAppliction.user_msg.getId() > 0) {
            return true;
        } else {//未登录状态
            Intent intent = new Intent(context, User_Login.class);
            context.startActivity(intent);
            // `Text_Info` must be non-null. An empty string opens the login screen without a
            // toast.
            if (!Text_Info.isEmpty())
                Toast(context, Text_Info);
        }
        return false;
    }

    //检测更新
    public static void examine_up(Context context, boolean examine_type) {
        // When the server config's audit flag is set, the method returns without checking versions
        // or showing anything.
        if (MyAppliction.serVer_ini_data.isAudit()) {
            return;
        }

        int res = MyAppliction.serVer_ini_data.getNew_Versions();

        // Shows the update prompt only when the server-reported version number is above the app's
        // VERSION_CODE (511). A version at or below that gives feedback only when `examine_type` is
        // true.
        if (res > BuildConfig.VERSION_CODE) {
            Pop_Hint_Wind pop_hint_wind = new Pop_Hint_Wind(context);
            pop_hint_wind.create();

            pop_hint_wind.set_msg("更新提示", MyAppliction.serVer_ini_data.getVersionsMessage(), new String[]{"取消", "更新"});
            pop_hint_wind.call_back = new Call_Back() {
                @Override
                public void onSuccess(int Code, Object object) {
                    // Only the "更新" button (code 1) sends the broadcast, with action
                    // "android.intent.action.COMMUNICATION" and number 100. A receiver registered
                    // elsewhere must handle it.
                    if (Code == 1) {//发送更新广播
                        Intent intent1 = new Intent("android.intent.action.COMMUNICATION");
                        intent1.putExtra("number", 100);
                        context.sendBroadcast(intent1);
                    }
                }
            };

        } else if (examine_type) {
            Toast(context, "当前已是最新版本...");
        }
    }

    //显示正常的 时间区别 例如8：22 是否是一天内 否则打出实际的值
    public static String stringForTime(long timeMs) {
        Date date = new Date(timeMs);

        //系统时间
        long temp = System.currentTimeMillis();
        //3600秒 1小时 1000=一秒 发表间隔
        long Time_Th = (temp - timeMs) / 1000;

        // Age in seconds decides the label. Under 180 gives "刚刚"; 600 gives "10 分钟前" by integer
        // division by 60; 7200 gives "2 小时前" by division by 3600. From 15000 on, the day-based
        // labels below apply.
        if (Time_Th < 180) {
            return "刚刚";
        } else if (Time_Th < 3600)
            return Time_Th / 60 + " 分钟前";
        else if (Time_Th < 15000)
            return Time_Th / 3600 + " 小时前";

        // Same calendar-day gap as in `stringForTime_2`. A gap of 0, 1 or 2 picks today, yesterday
        // or the day before with HH:mm; anything else shows the date only.
        int Total_time = (int) (GetDay(temp) - GetDay(timeMs));

        if (Total_time == 0) {
            return "今天 " + new SimpleDateFormat("HH:mm").format(date);
        } else if (Total_time == 1) {
            return "昨天 " + new SimpleDateFormat("HH:mm").format(date);
        } else if (Total_time == 2) {
            return "前天 " + new SimpleDateFormat("HH:mm").format(date);
        } else {
            return new SimpleDateFormat("yyyy-MM-dd").format(date);// 把date类型的时间转换为string
        }
    }


    //从时间戳中获取月份 或 天  使用";MM‘ 获取 月 ”dd“ 为天===
    public static int GetMM(long milliseconds, String str) {
        Date date = new Date(milliseconds);
        // Formats the stamp with the pattern and parses it as an int. For example, "MM" in March
        // gives "03", then 3. The pattern must produce digits only, or `parseInt` throws.
        return Integer.parseInt(new SimpleDateFormat(str).format(date)); // 把date类型的时间转换为string "MM:dd"
    }

    //从时间戳中获取本地日历的天序号（自1970-01-01起的天数）
    public static long GetDay(long milliseconds) {
        return (milliseconds + TimeZone.getDefault().getOffset(milliseconds)) / DateUtils.DAY_IN_MILLIS;
    }

    //生成随机字符串的方法
    public static String getRandomString(int length) {
        //定义一个字符串（A-Z，a-z，0-9）即62位；
        String str = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        //由Random生成随机数
        Random random = new Random();
        // `Random` picks each index from 0 to 61 on its own, so characters can repeat. A length of
        // 0 or less gives an empty string.
        StringBuffer sb = new StringBuffer();
        //长度为几就循环几次
        for (int i = 0; i < length; ++i) {
            //产生0-61的数字
            int number = random.nextInt(62);
            //将产生的数字通过length次承载到sb中
            sb.append(str.charAt(number));
        }
        //将承载的字符转换成字符串
        return sb.toString();
    }

    /**
     * 判断字符串为null、空字符串或只含空白字符
     */
    public static boolean isEmpty(String string) {
        if (string == null || "".equals(string))
            return true;

        // 校验格式如果为空，或者不为null的空字符，则把该校验信息返回
        for (int i = 0; i < string.length(); i++) {
            char c = string.charAt(i);
            // The characters 32, 9, 13 and 10 are space, tab, CR and LF. Any other character,
            // including other Unicode spaces, makes the string count as non-empty.
            if (c != 32 && c != 9 && c != 13 && c != 10) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // `getActiveNetworkInfo` returns null when there is no default network. A connecting
        // network also counts as connected here.
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        return null != networkInfo && networkInfo.isConnectedOrConnecting();
    }
}
