/*
 * Keeps the app's persistent state in three places: string entries in the private
 * SharedPreferences file "config", plain files in the cache directory, and static fields of
 * MyAppliction that serve as the in-memory copy. The read methods for server settings, location
 * and phone data return the static copy when it is set, as does the user read when the id is also
 * non-zero. Otherwise they load the stored JSON with fastjson2 and write the result back to the
 * field; the save methods update both. The remaining methods delete the cache or database
 * directories recursively.
 */
package com.example.qingzhou.Tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.alibaba.fastjson2.JSON;
import com.example.qingzhou.Activity.MyAppliction;
import com.example.qingzhou.Data_Model.Location_Msg;
import com.example.qingzhou.Data_Model.Phone_Msg;
import com.example.qingzhou.Data_Model.RabbitMQ_Ini_Msg;
import com.example.qingzhou.Data_Model.SerVer_Ini_Data;
import com.example.qingzhou.Data_Model.UserMessage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class AppData {

    /**
     * commit() writes synchronously; BufferHandle uses the same file, so values saved through
     * either class are visible to both.
     */
    public static void SaveData(Context context,String fileData,String fileStr){

        SharedPreferences preferences = context.getSharedPreferences("config",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(fileData,fileStr);
        editor.commit();
    }


    /**
     * A missing key yields "" rather than null.
     */
    public static String ReadData(Context context,String ReadName) {

        SharedPreferences preferences = context.getSharedPreferences("config",Context.MODE_PRIVATE);
        return preferences.getString(ReadName,"");
    }


    public static void writeFile(Context context,String name,String data) {

        // CachePath is filled lazily from the cache dir and is shared with readFile and
        // BufferHandle.
        if (MyAppliction.CachePath == null) MyAppliction.CachePath = context.getCacheDir().getPath();
        if (MyAppliction.CachePath == null) return;
        File f = new File(MyAppliction.CachePath + "/" + name);
        try {
            FileOutputStream fout = new FileOutputStream(f);
            // getBytes() uses the platform charset, UTF-8 on Android, and FileOutputStream
            // replaces any previous content.
            byte[] bytes = data.getBytes();
            fout.write(bytes, 0, bytes.length);
            fout.close();
        } catch (Exception e) {
            Log.d("保存数据","失败");
            e.printStackTrace();
        }
    }

    public static String readFile(Context context, String name) {

        if (MyAppliction.CachePath == null) MyAppliction.CachePath = context.getCacheDir().getPath();
        if (MyAppliction.CachePath == null) return null;
        String res = "";
        File f = new File(MyAppliction.CachePath + "/" + name);
        // A directory, a missing file or any read error returns null, while an existing empty file
        // gives an empty string.
        if (f.isDirectory()) return null;
        try {
            FileInputStream fin = new FileInputStream(f);
            InputStreamReader inputStreamReader = new InputStreamReader(fin);
            BufferedReader reader = new BufferedReader(inputStreamReader);
            String line = "";
            while (
                    (line = reader.readLine()) != null
            ){
                // Each line gets "\n" back, so "a\nb" is returned as "a\nb\n" and "\r\n" endings
                // become "\n".
                res += line + "\n";
            }
            fin.close();
        } catch (IOException ignored) {
            return null;
        }
        return res;
    }

    /**
     * 保存服务器基础数据
     * @param serverdata
     */
    public static void save_Server_Ini(Context context,String serverdata){

        // parseObject builds a whole new object, so the RabbitMQ settings are taken from the old
        // one first and put back after; MyAppliction.serVer_ini_data must already be non-null.
        RabbitMQ_Ini_Msg rabbitMQ_ini_msg = MyAppliction.serVer_ini_data.getRabbitMQ_ini_msg();
        MyAppliction.serVer_ini_data = JSON.parseObject(serverdata, SerVer_Ini_Data.class);
        MyAppliction.serVer_ini_data.setRabbitMQ_ini_msg(rabbitMQ_ini_msg);

        // The raw server string is stored, not the merged object, so a reload from "Server_Data"
        // has RabbitMQ settings only if that JSON carries them.
        BufferHandle.saveData(context,"Server_Data",serverdata);

    }


    /**
     * 读取服务器基础数据
     */
    public static SerVer_Ini_Data Read_Server_Ini(Context context){
        SerVer_Ini_Data user = MyAppliction.serVer_ini_data ;
        // An in-memory object whose getNew_Versions() is 0 counts as not loaded and is replaced
        // from storage.
        if (user ==null || user.getNew_Versions() ==0){
            String user_data = BufferHandle.readData(context,"Server_Data");
            if (user_data == null){ user = new SerVer_Ini_Data(); }else { user = JSON.parseObject(user_data, SerVer_Ini_Data.class); }
        }
        MyAppliction.serVer_ini_data = user ;
        return user;
    }



    public static void save_user_data(Context context){

        // Serializes whatever MyAppliction.user_msg holds now, so that field must be set before
        // the call.
        String user_msg = JSON.toJSONString(MyAppliction.user_msg) ;
        BufferHandle.saveData(context,"user_msg",user_msg);

    }

    public static void read_user_msg(Context context){

        String user_data = BufferHandle.readData(context,"user_msg");
        // Only a non-empty stored value replaces the in-memory user; otherwise the field is left
        // as it was.
        if (!user_data.isEmpty() && user_data != null) {
            Log.d("用户信息-用户信息",user_data +"   -  == ");
            MyAppliction.user_msg = JSON.parseObject(user_data, UserMessage.class);
        }

    }


    /**
     * 保存地点
     * @param context
     * @param loca
     */
    public static void saveLocation_msg(Context context,Location_Msg loca){
        // The memory copy is updated before the write, so readers see the new location at once.
        MyAppliction.location_msg =loca;
        String location = JSON.toJSONString(loca);
        BufferHandle.saveData(context,"location",location);
    }

    /**
     * 读取地点
     * @param context
     */
    public static Location_Msg read_Location_msg(Context context){
        Location_Msg localBall = MyAppliction.location_msg ;
        if (localBall==null) {
            String locationLocal = BufferHandle.readData(context, "location");
            if (locationLocal == null){ localBall = new Location_Msg();
            }else { localBall = JSON.parseObject(locationLocal, Location_Msg.class);
                // An absent key reads as "", which fastjson2 parses to null; this check turns that
                // case into an empty Location_Msg.
                if (localBall == null) localBall = new Location_Msg();
            }
            MyAppliction.location_msg = localBall ;
        }
        return localBall;
    }



    /**
     * 返回用户信息
     */
    public static UserMessage getUser(Context context){

        UserMessage user = MyAppliction.user_msg ;
        // A new process starts with an empty user (id 0), so the stored one is read as well.
        if (user ==null || user.getId() ==0){
            String user_data = BufferHandle.readData(context,"user_msg");
            Log.d("用户数据1",user_data);
            if (user_data == null){ user = new UserMessage();
            }else { user = JSON.parseObject(user_data, UserMessage.class);
                // As with location, an absent or empty entry ends up as a new UserMessage rather
                // than null.
                if (user == null) user = new UserMessage();
            }
        }else {
            Log.d("用户数据2", JSON.toJSONString(MyAppliction.user_msg) );
        }
        MyAppliction.user_msg = user ;
        return user;

    }


    public static void Server_Phone_Msg(Context context,Phone_Msg phone_msg){

        MyAppliction.phone_msg = phone_msg ;

        String phone_msg_data =JSON.toJSONString(phone_msg);
        BufferHandle.saveData(context,"phone_msg",phone_msg_data);


    }


    public static Phone_Msg Read_Phone_Msg(Context context){
        Phone_Msg phone_msg = MyAppliction.phone_msg;
        if (phone_msg ==null){
            String phone_msg_data = BufferHandle.readData(context,"phone_msg");
            if (phone_msg_data ==null){
                phone_msg = new Phone_Msg();
            }else {
                phone_msg = JSON.parseObject(phone_msg_data,Phone_Msg.class);
            }
        }
        MyAppliction.phone_msg =phone_msg;
        return MyAppliction.phone_msg;
    }




    /**
     * 清除内部缓存
     */
    public static void cleanInternalCache(Context context) {
        // Deletes the cache directory itself, then recreates it empty; MyAppliction.CachePath
        // still names the same path.
        deleteFilesByDirectory(context.getCacheDir());
        context.getCacheDir().mkdirs();
    }


    /**
     * 清除数据库
     */
    public static void cleanDatabases(Context context) {
        // The databases directory is located by a fixed path under /data/data for this package.
        String path = "/data/data/" + context.getPackageName() + "/databases";
        deleteFilesByDirectory(new File(path));
    }

    /**
     * Deletes each child through deleteDir and then the directory; it stops at the first child
     * that cannot be deleted and returns false, leaving the rest. A plain file passed in is simply
     * deleted.
     */
    private static boolean deleteFilesByDirectory(File directory) {
        if (directory != null && directory.isDirectory()) {
            String[] children = directory.list();
            for (int i = 0; i < children.length; i++) {
                if (!deleteDir(new File(directory, children[i]))) {
                    return false;
                }
            }
        }
        return directory.delete();
    }

    static boolean deleteDir(File dir) {
        // Depth-first, because File.delete() removes only empty directories: a/b/c.txt goes as
        // c.txt, then b, then a; the first failure stops the walk and returns false.
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }





}
