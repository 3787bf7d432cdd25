// Stand-in for billy CC, the component bus (not served by any registry): a component that calls reach by
// its name. onCall answers with CC.sendCCResult before it returns false.
package com.billy.cc.core.component;

public interface IComponent {
    String getName();

    boolean onCall(CC cc);
}
