package login;

/**
 * A login screen part that the capture component's injector map knows; it has no injected members.
 */
public class LoginTarget {
}
