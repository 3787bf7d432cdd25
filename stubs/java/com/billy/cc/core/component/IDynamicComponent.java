// Stand-in for billy CC, the component bus (not served by any registry): a component registered at run
// time with CC.registerComponent.
package com.billy.cc.core.component;

public interface IDynamicComponent extends IComponent {
}
