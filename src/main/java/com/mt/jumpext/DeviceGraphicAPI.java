/*
 * Decides whether the running device must be forced onto OpenGL ES 3.0 by matching its name
 * against a list read from an XML resource named devices. The constructor parses that resource
 * once and fills a list of lowercase names. forceES3 then compares the lowercased name built by
 * getDeviceName against that list. Parse failures are only logged, so the list keeps whatever
 * names were read before the failure.
 */
package com.mt.jumpext;

import android.content.res.XmlResourceParser;
import android.os.Build;
import android.util.Log;

import com.unity3d.player.UnityPlayerActivity;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DeviceGraphicAPI {

    private static final String LOG_TAG = "JumpActivity";
    /**
     * Holds the lowercased text of each name element; duplicates are kept, which does not change
     * what contains returns.
     */
    ArrayList<String> devices = new ArrayList<String>();

    public DeviceGraphicAPI(UnityPlayerActivity context){
        parseXML(context);
        Log.e(LOG_TAG,"解析设备完成："+devices.size());
    }

    public boolean forceES3(){
        String deviceName=getDeviceName();
        Log.e(LOG_TAG,"获取设备名称："+deviceName);
        if ( devices.contains(deviceName.toLowerCase())){
            Log.e(LOG_TAG,"强制使用openGL ES3.0");
            return true;
        }
        return false;
    }

    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Avoids doubling the manufacturer: manufacturer abc with model ABC X1 gives ABC X1, while
        // model X1 gives abc X1.
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return  model;
        } else {
            return manufacturer + " " + model;
        }
    }

    private void parseXML(UnityPlayerActivity context){
        XmlResourceParser parser = context.getResources().getXml(context.getResources().getIdentifier("devices", "xml", context.getPackageName()));
        try {
            processParsing(parser);
        } catch (XmlPullParserException e) {
            Log.e(LOG_TAG,"解析异常："+e);
        } catch (IOException e) {
            Log.e(LOG_TAG,"解析异常："+e);
        } finally {
            parser.close();
        }
    }

    private void processParsing(XmlPullParser parser) throws IOException, XmlPullParserException{
        int eventType = parser.getEventType();
        //判断当前事件是否为文档结束事件
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String tagName = parser.getName();//获取解析器当前指向元素的名称
            switch (eventType) {
                case XmlPullParser.START_TAG:                      //判断当前事件是否是标签元素开始事件

                    if ("name".equals(tagName)) {//判断开始标签元素是否是name
                        // nextText reads the element text and leaves the parser on its end tag, so
                        // the following next call moves past this element.
                        devices.add(parser.nextText().toLowerCase());
                    }
                    break;
            }
            eventType = parser.next();  //进入下一个元素并触发相应事件
        }
    }
}
