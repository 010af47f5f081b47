// Stand-in for the context framework (the host program that loads providers): where a provider publishes states.
package com.intel.context.provider;

import com.intel.context.item.Custom;

public interface IProviderPublisher {
    void updateState(Custom state);
}
