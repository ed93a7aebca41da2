// Stand-in for the Aldabex (fraud-protection) SDK's main class under its shrunken name l.c.a.a.a_2:
// h() is its instance, c(type, id) sets an account id. Ids are only kept in memory.
package l.c.a.a;

import com.aldabex.mobile.fortersdk.models.AldabexAccountIDType;

import java.util.EnumMap;
import java.util.Map;

public final class a_2 {
    private static final a_2 INSTANCE = new a_2();

    private final Map<AldabexAccountIDType, String> accountIds = new EnumMap<>(AldabexAccountIDType.class);

    private a_2() {
    }

    public static a_2 h() {
        return INSTANCE;
    }

    public synchronized void c(AldabexAccountIDType type, String accountId) {
        accountIds.put(type, accountId);
    }
}
