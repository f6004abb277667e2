// Stand-in for a runtime-permissions helper's annotation (obfuscated name as its callers write
// it): the method runs once every permission asked for with request code a() is granted.
package b.a.a;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface a_2 {
    int a();
}
