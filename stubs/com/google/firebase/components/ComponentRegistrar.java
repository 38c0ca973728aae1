// Stand-in for Firebase's ComponentRegistrar (compile-only).
package com.google.firebase.components;

import java.util.List;

public interface ComponentRegistrar {
    List getComponents();
}
