/*
 * Singleton that finds plugin class names in XML files under assets/wbPHFiles, instantiates each
 * as an ExtensionPlugin, and keeps those whose init succeeds. It then applies the package name and
 * debug mode from assets/UPH.xml. Afterwards it forwards application and activity lifecycle calls,
 * and tag, alias and notification-count calls, to every kept plugin in load order. The application
 * must be stored, by applicationAttachBaseContext or applicationOnCreate, before init runs.
 * activityOnCreate also shows the notification prompt once per install under the conditions it
 * checks.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.extra.platform.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class PluginManager {
    // define static variable
    private static PluginManager instance = null;
    /**
     * Holds only plugins whose init returned true; refilled by each loadPlugins call.
     */
    private List<ExtensionPlugin> plugins = new ArrayList<ExtensionPlugin>();

    Application application = null;
    Activity activity = null;
    boolean initialized = false;
    /**
     * Read in activityOnCreate; setting it false beforehand suppresses the notification prompt.
     */
    boolean checkNotificationEnabled = true;

    // 代理插件运行包名
    private static final List<String> agentClassNames = new ArrayList<String>();

    // Singleton
    public static PluginManager getInstance() {
        // Created on first call and reused afterwards.
        if (instance == null) {
            instance = new PluginManager();
        }
        return instance;
    }

    /**
     * Order matters: loadPlugins reads the names loadAgentNames collected, and loadConfig
     * configures the plugins loadPlugins kept.
     */
    public void init() {
        loadAgentNames();

        loadPlugins();

        loadConfig();
    }

    public Application getApplication() {
        return this.application;
    }

    public Activity getActivity() {
        return this.activity;
    }

    /**
     * Only stores the application; plugins are not loaded until applicationOnCreate.
     */
    public void applicationAttachBaseContext(Application application, Context base) {
        this.application = application;
    }

    public void applicationOnCreate(Application application) {
        this.application = application;

        // 初始化
        init();

        // Each call to applicationOnCreate re-runs init, rebuilding the plugin list before
        // notifying it.
        for (ExtensionPlugin plugin : plugins) {
            plugin.applicationOnCreate(this.application);
        }
    }

    public void activityOnCreate(Activity activity) {
        this.activity = activity;

        for (ExtensionPlugin plugin : plugins) {
            plugin.onCreate(activity);
        }

        String curChan = Utils.getChannel();
        SharedPreferences sp = activity.getSharedPreferences("PHData", Context.MODE_PRIVATE);
        int status = sp.getInt("checkedNotification", 0);
        // The prompt appears only if it is enabled, the stored flag is still 0, at least one
        // plugin is loaded, and the channel string contains neither oppo nor vivo.
        if (checkNotificationEnabled && status == 0 && plugins.size() > 0 && !curChan.contains("oppo") && !curChan.contains("vivo")) {
            // The flag is committed synchronously before the prompt shows, so it is not offered
            // again even if the app closes with the dialog open.
            sp.edit().putInt("checkedNotification", 1).commit();
            NotificationChecker.checkNotification(activity);
        }
    }

    public void activityOnResume(Activity activity)
    {
        for (ExtensionPlugin plugin : plugins) {
            plugin.onResume(activity);
        }
    }

    public void activityOnPause(Activity activity) {
        for (ExtensionPlugin plugin : plugins) {
            plugin.onPause(activity);
        }
    }

    public void activityOnDestroy(Activity activity) {
        for (ExtensionPlugin plugin : plugins) {
            plugin.onDestroy(activity);
        }
    }

    public void activityOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ExtensionPlugin plugin : plugins) {
            plugin.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void setCheckNotificationEnable(boolean bEnable){
        this.checkNotificationEnabled = bEnable;
    }

    /**
     * Reads every .xml file under assets/wbPHFiles and keeps the text of its first agentname
     * element, skipping duplicates; other files are ignored. An IO or parse error ends the whole
     * scan, keeping the names found so far, and without an application nothing is read.
     */
    private void loadAgentNames() {
        // 从assets插件配置里获取插件名
        agentClassNames.clear();
        if (application == null) return;
        try {
            String[] pluginNames = application.getAssets().list("wbPHFiles");
            if (pluginNames != null && pluginNames.length > 0) {
                for (int i = 0; i < pluginNames.length; i++) {
                    String name = pluginNames[i];
                    if (name.endsWith(".xml")) {
                        InputStream inputStream = application.getAssets().open("wbPHFiles" + "/" + name);
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        DocumentBuilder builder = dbf.newDocumentBuilder();
                        Document dom;
                        try {
                            dom = builder.parse(inputStream);
                        } finally {
                            inputStream.close();
                        }
                        Element root = dom.getDocumentElement();
                        // A document without a root element is skipped rather than ending the
                        // scan.
                        if (root == null) continue;

                        Element agentNameElement = (Element) root.getElementsByTagName("agentname").item(0);
                        if (agentNameElement != null && !agentClassNames.contains(agentNameElement.getTextContent())) {
                            agentClassNames.add(agentNameElement.getTextContent());
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads each name with this class's loader and creates it through its no-argument constructor.
     * The instance is kept only if it extends ExtensionPlugin and init returns true. Any
     * exception, such as a missing class or a failing init, skips just that name.
     */
    private void loadPlugins() {
        plugins.clear();

        for (String agentClassName : agentClassNames) {
            if (agentClassName == null) continue;

            ClassLoader classloader = this.getClass().getClassLoader();
            try {
                Class<?> pluginClass = classloader.loadClass(agentClassName);
                if (ExtensionPlugin.class.isAssignableFrom(pluginClass)) {//参数是否为实现类
                    ExtensionPlugin agent = (ExtensionPlugin) pluginClass.newInstance();
                    if (agent.init(application)) {
                        // 初始化成功后
                        plugins.add(agent);
                    }
                }
            } catch (Exception e) {
                //Do nothing
            }
        }
    }

    /**
     * This and the following broadcast methods pass the same arguments to every kept plugin in
     * load order.
     */
    public void setDisplayNotificationNumber(int num) {
        for (ExtensionPlugin plugin : plugins) {
            plugin.setDisplayNotificationNumber(num);
        }
    }

    public void addTag(HashMap<String, String> tagMap) {
        for (ExtensionPlugin plugin : plugins) {
            plugin.addTag(tagMap);
        }
    }

    public void removeTag(HashMap<String, String> tagMap) {
        for (ExtensionPlugin plugin : plugins) {
            plugin.removeTag(tagMap);
        }
    }

    public void resetTag() {
        for (ExtensionPlugin plugin : plugins) {
            plugin.resetTag();
        }
    }

    public void addAlias(String alias, int type) {
        for (ExtensionPlugin plugin : plugins) {
            plugin.addAlias(alias, type);
        }
    }

    /**
     * Reads PackageName and Debug from assets/UPH.xml; a value equal to one of the agent class
     * names is ignored, and Debug counts as on only for the exact text true. Both are applied to
     * every plugin, but only when a non-empty package name was found.
     */
    void loadConfig(){
        String pkgName = "";
        boolean bDebug = false;
        try {
            // Uses application without a null check, so the application must be set before init.
            InputStream inputStream = application.getAssets().open("UPH.xml");
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = dbf.newDocumentBuilder();
            Document dom;
            try {
                dom = builder.parse(inputStream);
            } finally {
                inputStream.close();
            }
            Element root = dom.getDocumentElement();
            if (root != null) {
                Element pkgNameEle = (Element) root.getElementsByTagName("PackageName").item(0);
                if (pkgNameEle != null && !agentClassNames.contains(pkgNameEle.getTextContent())) {
                    pkgName = pkgNameEle.getTextContent();
                }

                Element bDebugEle = (Element) root.getElementsByTagName("Debug").item(0);
                if (bDebugEle != null && !agentClassNames.contains(bDebugEle.getTextContent())) {
                    bDebug = bDebugEle.getTextContent().equals("true");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }

        // A missing file, a missing element or an empty name means neither setPackageName nor
        // setDebugMode is called.
        if (pkgName.length() == 0)
            return;

        for (ExtensionPlugin plugin : plugins) {
            plugin.setPackageName(pkgName);
            plugin.setDebugMode(bDebug);
        }
    }

    }
