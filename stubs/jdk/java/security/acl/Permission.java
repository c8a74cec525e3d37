// Stand-in for java.security.acl.Permission (Android has it, JDK 17 dropped it), written for this project; compiled with --patch-module java.base.
package java.security.acl;

public interface Permission {
    boolean equals(Object another);

    String toString();
}
