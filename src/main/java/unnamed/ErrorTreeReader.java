/*
 * Holds a parsed XML tree that can be searched by element name, alongside a fixed table that turns
 * numeric error code strings into display messages. load runs a TreeBuilder over a stream and
 * stores the result as root. getRoot returns that root, and findNode starts from it by default, so
 * load must run before either one is useful. The message table is static and works independently
 * of the tree.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class ErrorTreeReader implements CarrierData {
    private XmlNode root;
    /**
     * Each row is {code, message} and rows are searched in order, so when a code appears twice, as
     * 1406 does, only the earlier message is ever returned.
     */
    private static String[][] errorMessages = {
                                         {"1102", "服务器内部错误"},
                                         {"1104", "网元错误，请用(移动梦网)cmwap或(联通无限)uniwap进行连接。"},
                                         {"1216", "账户错误"},
                                         {"1211", "错误的城市代码"},
                                         {"1214", "错误的渠道号"},
                                         {"1218", "报文错误"},
                                         {"1105", "报文错误"},
                                         {"1221", "品牌或运营商错误"},
                                         {"1228", "运营商错误"},
                                         {"1406", "由指令名找不到对应的指令"},
                                         {"1229", "网络错误"},
                                         {"1406", "网络错误"},
                                         {"1407", "配置错误"},
                                         {"2102", "网络错误"},
                                         {"2031", "网络错误"},
                                         {"1223", "命令错误"},
                                         {"2022", "初始化失败"},
                                         {"2023", "初始化失败"},
                                         {"1315", "品牌更换超出次数"}
                                     };

    /**
     * Compares code against the first column of each row in turn. An unknown code, or null since
     * equals(null) is false, yields the empty string rather than null.
     */
    public static String getErrorMessage(String code) {
        for (int i = 0; i < errorMessages.length; i++) {
            if (errorMessages[i][0].equals(code)) {
                return errorMessages[i][1];
            }
        }
        return "";
    }

    public final XmlNode getRoot() {
        return root;
    }

    /**
     * Searches depth-first in child order and returns the first node whose name matches, checking
     * the start node itself first. A null start means root, and null comes back when nothing in
     * the subtree matches.
     */
    public final XmlNode findNode(XmlNode node ,String  name) {
        if(node==null) node=root;
        if(node.getName().equals(name))
            return node;
        for (int i = 0; i < node.childCount(); i++) {
          XmlNode child= node.getChild(i);
          if(child.getName().equals(name))
              return child;
          else if(child.childCount()>0){
              child=findNode(child,name);
              if(child!=null)
                return child;
          }
        }
        return null;
    }
    /**
     * If parse throws, the assignment never runs, so root keeps whatever tree it held before.
     */
    public final void load(InputStream in) throws IOException, PositionedException {
          TreeBuilder builder = new TreeBuilder();
        root =
            builder.parse(in);

    }



}
