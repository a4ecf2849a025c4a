/*
 * Keeps one process-wide map from node IP address to node name, which is used to look up
 * acceleration nodes and is pushed to the VPN layer. Construction loads the map from a private
 * data file and falls back to a built-in table if that fails. A background worker asks the server
 * for a version number and downloads a new list only when that number differs from the current
 * one. A finished download replaces the shared static list on the main thread, rewrites the file
 * and sends the "name:ip," string to VPNManager. The static worker field allows one download at a
 * time, and needCheckNewVersion limits checks to one every three hours after a success.
 */
package com.dalvolin.gamemaster.engine.accel;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import com.dalvolin.gamemaster.engine.net.NetManager;
import com.dalvolin.gamemaster.engine.util.FileUtils;
import com.dalvolin.gamemaster.engine.util.HttpUtils;
import com.dalvolin.gamemaster.engine.util.Misc;
import com.dalvolin.gamemaster.engine.util.ThreadPool;
import com.dalvolin.vpn.VPNManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppresses the lint warning for String.format calls without an explicit Locale, used in logging
 * and when building IP strings.
 */
@SuppressLint("DefaultLocale")
public class AccelNodeList {

	private static final String TAG = "AccelNodeList";
	private static final boolean LOG = true;

	private static final String FILE_NAME = "accel_nodes";

	/** 默认列表的版本号 */
	private static final long DEFULAT_NODE_LIST_VERSION = 1423292957L;

	/** 两次尝试查看新节点列表版本的最小间隔时间 */
	private final static int TIME_FOR_NEED_VERSION_CHECK = 3 * 60 * 60 * 1000;  // 每3小时

	/** 限制——节点数目小于这个值的列表不要 */
	private static final int MIN_NODE_COUNT = 50;

	private static final int MIN_CHARS_OF_IP = 7;

	/**
	 * First line of the saved file; loadFromFile skips every line up to and including it before
	 * reading the version line.
	 */
	private static final String SEPARATOR_FOR_HEADER = "|*|";

	/**
	 * Shared by all instances and by the worker; holds IP to name, and stays null until the
	 * constructor runs.
	 */
	private static NodeList nodeList;

	/** 初始值足够早，保证第一次检查版本时不受间隔时间限制 */
	private static long lastTimeOfDownloadSucceed = -21600000L;

	/**
	 * Non-null while a download is running; the worker clears it itself when it finishes or is
	 * cancelled.
	 */
	private static DownloadWroker worker;

	/**
	 * True only when no worker is running and at least three hours have passed since the last
	 * successful check. With the initial value of -21600000, even at elapsed time 0 the gap is
	 * 21600000 ms, which is above the 10800000 ms limit.
	 */
	public static boolean needCheckNewVersion() {
		return worker == null && (now() - lastTimeOfDownloadSucceed) >= TIME_FOR_NEED_VERSION_CHECK;
	}

	/**
	 * Loading first and then falling back to the default table means nodeList is never null after
	 * construction, which getNodeByIp and toStringForJNI rely on.
	 */
	public AccelNodeList() {
		loadFromFile();
		if (nodeList == null) {
			Log.w(TAG, "Load from file failed, maybe first load");
			nodeList = createDefaultNodeList();
		} else {
			Log.d(TAG, String.format("Load from file succeeded, version=%d, count=%d", nodeList.version, nodeList.getCount()));
		}
	}

	/**
	 * The maps are equal when they have the same size and every lhs entry is found in rhs with an
	 * equal value; a key missing from rhs gives null and so false.
	 */
	private static boolean isNodesEqual(Map<String, String> lhs, Map<String, String> rhs) {
		if (lhs.size() != rhs.size()) {
			return false;
		}
		for (Map.Entry<String, String> ent : lhs.entrySet()) {
			String s = rhs.get(ent.getKey());
			if (s == null || !s.equals(ent.getValue())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns the node name for an exact IP string, or null when that IP is not in the current
	 * list.
	 */
	public static String getNodeByIp(String ip) {
		return nodeList.nodes.get(ip);
	}

	/**
	 * Runs the version check and the download off the main thread; the result is applied in
	 * onPostExecute, which AsyncTask calls on the main thread.
	 */
	private class DownloadWroker extends AsyncTask<Void, Void, NodeList> {

		private static final String DOMAIN = "http://manager.nodes.example:8084";

		@Override
		protected NodeList doInBackground(Void... params) {
			if (AccelNodeList.LOG) {
				Log.i(TAG, "Try to download from remote server ...");
			}
			// This first step asks only for the version, so the full list is fetched only when the
			// version has changed.
			HttpUtils.Response resp = HttpUtils.executeHttpGet(HttpUtils.createURL(null, null, DOMAIN + "/get/version", null));
			if (resp == null || resp.code != HttpURLConnection.HTTP_OK || resp.data == null) {
				if (AccelNodeList.LOG) {
					Log.w(TAG, "Check version from server failed");
				}
				return null;
			}
			try {
				String jsonString = new String(resp.data);
				JSONObject jsonObj = new JSONObject(jsonString);
				// Expects a JSON object whose "NodeList" member is the version number; if that
				// member is missing or not numeric, a JSONException is thrown and the task yields
				// null.
				long version = jsonObj.getLong("NodeList");
				if (nodeList.version == version) {
					// An unchanged version counts as a successful check, so needCheckNewVersion
					// waits another three hours before the next one.
					lastTimeOfDownloadSucceed = now();
					if (AccelNodeList.LOG) {
						Log.i(TAG, "Version equals, do not need update");
					}
				} else {
					return downloadNodeList(version);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		private NodeList downloadNodeList(long version) {
			HttpUtils.Response resp = HttpUtils.executeHttpGet(HttpUtils.createURL(null, null, DOMAIN + "/nodelist", null));
			if (resp == null || resp.code != HttpURLConnection.HTTP_OK || resp.data == null) {
				if (AccelNodeList.LOG) {
					Log.w(TAG, "Download nodelist failed, Server response null");
				}
				return null;
			}
			// Null here also covers a body with fewer than MIN_NODE_COUNT usable lines, so a short
			// or truncated reply never replaces the current list.
			Map<String, String> nodes = loadNodesFrom(resp.data, 0, resp.data.length);
			if (nodes == null) {
				if (AccelNodeList.LOG) {
					Log.w(TAG, "Download from server failed");
				}
				return null;
			}
			if (LOG) {
				Log.i(TAG, String.format("Download from server succeeded, version=%d, count=%d", version, nodes.size()));
			}
			lastTimeOfDownloadSucceed = now();
			return new NodeList(version, nodes);
		}

		@Override
		protected void onPostExecute(NodeList nodeList) {
			// Null means no change, a failed check or a rejected list; in each of these cases the
			// previous list, file and VPN state stay as they were.
			if (nodeList != null) {
				AccelNodeList.nodeList = nodeList;
				saveToFile();
				// Sent after saving, so the VPN layer and the file hold the same list.
				VPNManager.getInstance().sendUpdateNodeList(toStringForJNI());
			}
			setParentWorkerNull();
		}

		private void setParentWorkerNull() {
			// Clears the field only if it still refers to this task, so a newer worker is not
			// dropped.
			if (AccelNodeList.worker == this) {
				AccelNodeList.worker = null;
			}
		}

		@Override
		protected void onCancelled(NodeList nodeList) {
			setParentWorkerNull();
		}

	}

	/**
	 * 发起请求，后台下载远端节点列表。
	 *
	 * @return 返回true，表示已经发起了新的请求<br>
	 * 		返回false，表示未发起请求，比如已存在请求或尚无网络。
	 */
	public boolean postRequestDownloadFromRemote() {
		// Returns false while a worker exists, so repeated calls never start parallel downloads.
		if (worker != null) {
			return false;
		}
		if (NetManager.getInstance().isConnected()) {
			worker = new DownloadWroker();
			worker.executeOnExecutor(ThreadPool.getExecutor());
			return true;
		}
		return false;
	}

	private void saveToFile() {
		if (LOG) {
			Log.i(TAG, "Try to save to file ...");
		}
		FileWriter writer = null;
		try {
			// Overwrites the whole file with the header line, the version line and then one
			// "name,ip" line per node, which is the layout loadFromFile and loadNodesFrom read
			// back.
			writer = new FileWriter(FileUtils.getDataFile(FILE_NAME));
			writer.write(SEPARATOR_FOR_HEADER);
			writer.write('\n');
			nodeList.writeTo(writer);
			if (LOG) {
				Log.i(TAG, "Write to file succeeded");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Misc.close(writer);
		}
	}

	private void loadFromFile() {
		if (LOG) {
			Log.i(TAG, "Try to load from file ...");
		}
		BufferedReader reader = null;
		// Cleared first so that any failure below leaves null, letting the constructor fall back
		// to the built-in table.
		nodeList = null;
		try {
			File f = FileUtils.getDataFile(FILE_NAME);
			if (f.exists() && f.isFile()) {
				reader = new BufferedReader(new FileReader(f));
				String line;
				// If the header never appears, the reader stops at end of file; readLong then
				// throws and readFrom returns null.
				do {
					line = reader.readLine();
				} while (line != null && !line.equals(SEPARATOR_FOR_HEADER));
				nodeList = NodeList.readFrom(reader);
				if (LOG) {
					String s;
					if (nodeList == null) {
						s = "null list";
					} else {
						s = String.format("node count=%d", nodeList.getCount());
					}
					Log.i(TAG, "Load from file: " + s);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Misc.close(reader);
		}
	}

	private static Map<String, String> loadNodesFrom(byte[] data, int offset, int len) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new StringReader(new String(data, offset, len)));
			return loadNodesFrom(reader);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			Misc.close(reader);
		}
	}

	private static Map<String, String> loadNodesFrom(BufferedReader reader) {
		try {
			Map<String, String> result = new HashMap<String, String>(128);
			for (;;) {
				String line = reader.readLine();
				if (line == null) {
					break;
				}
				String[] items = line.split(",");
				if (items.length < 2) {
					continue;
				}
				String node = items[0].trim();
				String ip = items[1].trim();
				if (node.length() == 0 || ip.length() < MIN_CHARS_OF_IP) {
					continue;
				}
				// Entries are keyed by IP, so a repeated IP keeps the name from its last line.
				result.put(ip, node);
			}
			// A list with fewer than 50 valid entries is rejected as a whole rather than partly
			// used.
			if (result.size() < MIN_NODE_COUNT) {
				return null;
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static long now() {
		// Uses elapsed time since boot, so changes to the wall clock do not affect the three-hour
		// interval.
		return SystemClock.elapsedRealtime();
	}

	private static class NodeList {
		public final long version;
		private final Map<String, String> nodes;

		public NodeList(long version, Map<String, String> nodes) {
			this.version = version;
			this.nodes = nodes;
		}

		/**
		 * Expects the version line first and then the node lines; a missing or non-numeric
		 * version, or too few nodes, gives null.
		 */
		public static NodeList readFrom(BufferedReader reader) {
			try {
				long version = readLong(reader);
				Map<String, String> nodes = loadNodesFrom(reader);
				if (nodes == null) {
					return null;
				}
				return new NodeList(version, nodes);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		public void writeTo(Writer writer) {
			try {
				writer.write(Long.toString(version));
				writer.write('\n');
				for (Map.Entry<String, String> entry : nodes.entrySet()) {
					// Writes the value before the key, so each line reads "name,ip", the order
					// loadNodesFrom expects.
					writer.write(entry.getValue());
					writer.write(',');
					writer.write(entry.getKey());
					writer.write('\n');
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * 返回节点数目
		 */
		public int getCount() {
			return nodes.size();
		}

	}

	private static long readLong(BufferedReader reader) throws Exception {
		String line = reader.readLine();
		if (line == null) {
			throw new IOException();
		}
		return Long.parseLong(line);
	}

	private static NodeList createDefaultNodeList() {
		// Pairs the two tables by index and uses only as many entries as the shorter one holds.
		final int DEFAULT_NODE_COUNT = Math.min(DEFAULT_NODE_IP_LIST.length, DEFAULT_NODE_NAME_LIST.length);
		Map<String,String> nodes = new HashMap<String, String>(DEFAULT_NODE_COUNT);
		for (int i = 0; i < DEFAULT_NODE_COUNT; ++i) {
			String ipStr = transIntToIpStr(DEFAULT_NODE_IP_LIST[i]);
			String nodeName = DEFAULT_NODE_NAME_LIST[i];
			nodes.put(ipStr, nodeName);
		}
		return new NodeList(DEFULAT_NODE_LIST_VERSION, nodes);
	}

	/** 数据结构转换——把NodeList转换成现在的默认列表数据结构 */
	private static String toDefaultNodeListSrc(NodeList nodeList) {
		// Produces Java source text that declares the version, IP and name constants for a given
		// list, with each IP packed by transIpStrToInt; the trailing commas are legal in Java
		// array initializers.
		if (nodeList == null || nodeList.nodes == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(4096);
		StringBuilder sb2 = new StringBuilder(2048);
		sb.append("private static final long DEFULAT_NODE_LIST_VERSION = ");
		sb.append(nodeList.version);
		sb.append("L;");
		sb.append("private static final int[] DEFAULT_NODE_IP_LIST = new int[] {");
		sb2.append("private static final String[] DEFAULT_NODE_NAME_LIST = new String[] {");
		for (Map.Entry<String, String> ent : nodeList.nodes.entrySet()) {
			int ip = transIpStrToInt(ent.getKey());
			sb.append(ip);
			sb.append(',');
			sb2.append('\"');
			sb2.append(ent.getValue());
			sb2.append("\",");
		}
		sb.append("};");
		sb2.append("};");
		sb.append(sb2);
		return sb.toString();
	}

	private static int transIpStrToInt(String ipStr) {
		String[] items = ipStr.split("\\.");
		// Anything other than four dotted parts, a part that is not a number, or a part outside 0
		// to 255 returns 0.
		if (items.length != 4) {
			return 0;
		}
		int[] n = new int[items.length];
		try {
			for (int i = 0; i < items.length; ++i) {
				int x = Integer.parseInt(items[i]);
				if (x < 0 || x > 255) {
					return 0;
				}
				n[i] = x;
			}
		} catch (NumberFormatException e) {
			return 0;
		}
		return (n[0] << 24) | (n[1] << 16) | (n[2] << 8) | n[3];
	}

	private static String transIntToIpStr(int n) {
		return String.format("%d.%d.%d.%d", (n >> 24) & 0xff, (n >> 16) & 0xff, (n >> 8) & 0xff, n & 0xff);
	}

	/** 数组转换——转换成给JNI用的字符串 */
	public String toStringForJNI() {
		// Emits "name:ip," for each node, with a trailing comma, in HashMap iteration order; an
		// empty map gives an empty string.
		StringBuilder sb = new StringBuilder(1024);
		for (Map.Entry<String, String> ent : nodeList.nodes.entrySet()) {
			String name = ent.getValue();
			String ip = ent.getKey();
			sb.append(name);
			sb.append(':');
			sb.append(ip);
			sb.append(',');
		}
		return sb.toString();
	}

	private static final int[] DEFAULT_NODE_IP_LIST = new int[]{
			999758704,-572207682,236113757,1744404587,1880691913,
			1899617193,-1268690785,2101603848,-587632144,2047692344,
			2056192788,-610965746,2047717038,1964740572,1877202087,
			976947290,1944861484,2090898981,2090898983,989311117,
			993154593,2002891470,1917903004,2047691206,-901798266,
			1032564501,1964355396,1884301666,1007471325,-884634716,
			1035132000,2088039097,-565617652,1971823662,-1265005490,
			-586777730,1883369818,2001841250,-1220772024,2095620296,
			-559156550,1944866251,-586460020,714933047,-766914330,
			-878916390,974548109,-573217613,1729178252,-1215790899,
			-592072086,-1932541490,-1220759378,2089152556,-573520265,
			2090352158,1884954978,2047689901,1960009592,992301901,
			1018086183,1962507925,-1728016872,1962929481,1944545095,
			-971546230,1699159367,-1423727292,-565614780,2047706217,
			974398229,-1220981290,1026955563,1007851051,-564633697,
			-1932536930,708733613,607166228,-1220740088,2090969179
	};

	private static final String[] DEFAULT_NODE_NAME_LIST = new String[]{
			"16","21","42","5","133","11","24","33",
			"4","12","25","9","28","35","7","26","38",
			"38","10","37","41","4","18","30","7","29",
			"31","24","46","53","19","14","20","17","37",
			"21","20","56","36","32","15","10","14","23",
			"2","17","35","45","40","46","3","18","12",
			"26","15","19","36","42","11","28","23","45",
			"41","48","22","55","22","31","27","34","32",
			"30","8","9","8","27","47","25","34","33"
	};
}
