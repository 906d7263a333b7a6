// Stand-in for the JPush SDK's alias/tags callback (TagAliasCallback, shrunk name).
package cn.jpush.android.api;

import java.util.Set;

public interface f {

    void a(int responseCode, String alias, Set<String> tags);
}
