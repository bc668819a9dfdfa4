// Stand-in for the host, not the host: Brigadier's suggestions (the completions offered).
package com.mojang.brigadier.suggestion;

import java.util.List;

public record Suggestions(List<String> getList) {}
