// Stand-in for the ad SDK's PersonalizationPrompt (the stand-in offers none).
package com.bytedance.sdk.openadsdk;

public class PersonalizationPrompt {
}
