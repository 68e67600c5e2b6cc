package za.co.sb.core.client.authentication;

/**
 * The signed-in user. Sign-in is not part of this layer, so no user here is a bank user.
 */
public final class UserSingleton {

    private UserSingleton() {
    }

    /**
     * @return whether the signed-in user is a bank user
     */
    public static boolean isBankUser() {
        return false;
    }
}
