// Stand-in for the emojicon library's own R class, which its classes.jar does not carry.
// The styleable points at this app's Emojicon attribute (the app merged an older emojicon with emojiconSize only),
// so the newer attributes read their defaults. The emoji drawables are left 0: the app ships no emoji images,
// so EmojiconHandler adds no image spans and emoji show as the system font draws them.
package com.rockerhieu.emojicon;

public final class R {
	public static final class styleable {
		public static int[] Emojicon = com.js87311111.yyl.R.styleable.Emojicon;
		public static int Emojicon_emojiconSize = com.js87311111.yyl.R.styleable.Emojicon_emojiconSize;
		public static int Emojicon_emojiconTextStart = Emojicon_emojiconSize;
		public static int Emojicon_emojiconTextLength = Emojicon_emojiconSize;
		public static int Emojicon_emojiconUseSystemDefault = Emojicon_emojiconSize;
	}

	public static final class drawable {
		public static int emoji_0023, emoji_0030, emoji_0031, emoji_0032, emoji_0033, emoji_0034, emoji_0035, emoji_0036, emoji_0037, emoji_0038, emoji_0039, emoji_00a9;
		public static int emoji_00ae, emoji_1f004, emoji_1f0cf, emoji_1f170, emoji_1f171, emoji_1f17e, emoji_1f17f, emoji_1f18e, emoji_1f191, emoji_1f192, emoji_1f193, emoji_1f194;
		public static int emoji_1f195, emoji_1f196, emoji_1f197, emoji_1f198, emoji_1f199, emoji_1f19a, emoji_1f1e8_1f1f3, emoji_1f1e9_1f1ea, emoji_1f1ea_1f1f8, emoji_1f1eb_1f1f7, emoji_1f1ec_1f1e7, emoji_1f1ee_1f1f9;
		public static int emoji_1f1ef_1f1f5, emoji_1f1f0_1f1f7, emoji_1f1f7_1f1fa, emoji_1f1fa_1f1f8, emoji_1f201, emoji_1f202, emoji_1f21a, emoji_1f22f, emoji_1f232, emoji_1f233, emoji_1f234, emoji_1f235;
		public static int emoji_1f236, emoji_1f237, emoji_1f238, emoji_1f239, emoji_1f23a, emoji_1f250, emoji_1f251, emoji_1f300, emoji_1f301, emoji_1f302, emoji_1f303, emoji_1f304;
		public static int emoji_1f305, emoji_1f306, emoji_1f307, emoji_1f308, emoji_1f309, emoji_1f30a, emoji_1f30b, emoji_1f30c, emoji_1f30d, emoji_1f30e, emoji_1f30f, emoji_1f310;
		public static int emoji_1f311, emoji_1f312, emoji_1f313, emoji_1f314, emoji_1f315, emoji_1f316, emoji_1f317, emoji_1f318, emoji_1f319, emoji_1f31a, emoji_1f31b, emoji_1f31c;
		public static int emoji_1f31d, emoji_1f31e, emoji_1f31f, emoji_1f330, emoji_1f331, emoji_1f332, emoji_1f333, emoji_1f334, emoji_1f335, emoji_1f337, emoji_1f338, emoji_1f339;
		public static int emoji_1f33a, emoji_1f33b, emoji_1f33c, emoji_1f33d, emoji_1f33e, emoji_1f33f, emoji_1f340, emoji_1f341, emoji_1f342, emoji_1f343, emoji_1f344, emoji_1f345;
		public static int emoji_1f346, emoji_1f347, emoji_1f348, emoji_1f349, emoji_1f34a, emoji_1f34b, emoji_1f34c, emoji_1f34d, emoji_1f34e, emoji_1f34f, emoji_1f350, emoji_1f351;
		public static int emoji_1f352, emoji_1f353, emoji_1f354, emoji_1f355, emoji_1f356, emoji_1f357, emoji_1f358, emoji_1f359, emoji_1f35a, emoji_1f35b, emoji_1f35c, emoji_1f35d;
		public static int emoji_1f35e, emoji_1f35f, emoji_1f360, emoji_1f361, emoji_1f362, emoji_1f363, emoji_1f364, emoji_1f365, emoji_1f366, emoji_1f367, emoji_1f368, emoji_1f369;
		public static int emoji_1f36a, emoji_1f36b, emoji_1f36c, emoji_1f36d, emoji_1f36e, emoji_1f36f, emoji_1f370, emoji_1f371, emoji_1f372, emoji_1f373, emoji_1f374, emoji_1f375;
		public static int emoji_1f376, emoji_1f377, emoji_1f378, emoji_1f379, emoji_1f37a, emoji_1f37b, emoji_1f37c, emoji_1f380, emoji_1f381, emoji_1f382, emoji_1f383, emoji_1f384;
		public static int emoji_1f385, emoji_1f386, emoji_1f387, emoji_1f388, emoji_1f389, emoji_1f38a, emoji_1f38b, emoji_1f38c, emoji_1f38d, emoji_1f38e, emoji_1f38f, emoji_1f390;
		public static int emoji_1f391, emoji_1f392, emoji_1f393, emoji_1f3a0, emoji_1f3a1, emoji_1f3a2, emoji_1f3a3, emoji_1f3a4, emoji_1f3a5, emoji_1f3a6, emoji_1f3a7, emoji_1f3a8;
		public static int emoji_1f3a9, emoji_1f3aa, emoji_1f3ab, emoji_1f3ac, emoji_1f3ad, emoji_1f3ae, emoji_1f3af, emoji_1f3b0, emoji_1f3b1, emoji_1f3b2, emoji_1f3b3, emoji_1f3b4;
		public static int emoji_1f3b5, emoji_1f3b6, emoji_1f3b7, emoji_1f3b8, emoji_1f3b9, emoji_1f3ba, emoji_1f3bb, emoji_1f3bc, emoji_1f3bd, emoji_1f3be, emoji_1f3bf, emoji_1f3c0;
		public static int emoji_1f3c1, emoji_1f3c2, emoji_1f3c3, emoji_1f3c4, emoji_1f3c6, emoji_1f3c7, emoji_1f3c8, emoji_1f3c9, emoji_1f3ca, emoji_1f3e0, emoji_1f3e1, emoji_1f3e2;
		public static int emoji_1f3e3, emoji_1f3e4, emoji_1f3e5, emoji_1f3e6, emoji_1f3e7, emoji_1f3e8, emoji_1f3e9, emoji_1f3ea, emoji_1f3eb, emoji_1f3ec, emoji_1f3ed, emoji_1f3ee;
		public static int emoji_1f3ef, emoji_1f3f0, emoji_1f400, emoji_1f401, emoji_1f402, emoji_1f403, emoji_1f404, emoji_1f405, emoji_1f406, emoji_1f407, emoji_1f408, emoji_1f409;
		public static int emoji_1f40a, emoji_1f40b, emoji_1f40c, emoji_1f40d, emoji_1f40e, emoji_1f40f, emoji_1f410, emoji_1f411, emoji_1f412, emoji_1f413, emoji_1f414, emoji_1f415;
		public static int emoji_1f416, emoji_1f417, emoji_1f418, emoji_1f419, emoji_1f41a, emoji_1f41b, emoji_1f41c, emoji_1f41d, emoji_1f41e, emoji_1f41f, emoji_1f420, emoji_1f421;
		public static int emoji_1f422, emoji_1f423, emoji_1f424, emoji_1f425, emoji_1f426, emoji_1f427, emoji_1f428, emoji_1f429, emoji_1f42a, emoji_1f42b, emoji_1f42c, emoji_1f42d;
		public static int emoji_1f42e, emoji_1f42f, emoji_1f430, emoji_1f431, emoji_1f432, emoji_1f433, emoji_1f434, emoji_1f435, emoji_1f436, emoji_1f437, emoji_1f438, emoji_1f439;
		public static int emoji_1f43a, emoji_1f43b, emoji_1f43c, emoji_1f43d, emoji_1f43e, emoji_1f440, emoji_1f442, emoji_1f443, emoji_1f444, emoji_1f445, emoji_1f446, emoji_1f447;
		public static int emoji_1f448, emoji_1f449, emoji_1f44a, emoji_1f44b, emoji_1f44c, emoji_1f44d, emoji_1f44e, emoji_1f44f, emoji_1f450, emoji_1f451, emoji_1f452, emoji_1f453;
		public static int emoji_1f454, emoji_1f455, emoji_1f456, emoji_1f457, emoji_1f458, emoji_1f459, emoji_1f45a, emoji_1f45b, emoji_1f45c, emoji_1f45d, emoji_1f45e, emoji_1f45f;
		public static int emoji_1f460, emoji_1f461, emoji_1f462, emoji_1f463, emoji_1f464, emoji_1f465, emoji_1f466, emoji_1f467, emoji_1f468, emoji_1f469, emoji_1f46a, emoji_1f46b;
		public static int emoji_1f46c, emoji_1f46d, emoji_1f46e, emoji_1f46f, emoji_1f470, emoji_1f471, emoji_1f472, emoji_1f473, emoji_1f474, emoji_1f475, emoji_1f476, emoji_1f477;
		public static int emoji_1f478, emoji_1f479, emoji_1f47a, emoji_1f47b, emoji_1f47c, emoji_1f47d, emoji_1f47e, emoji_1f47f, emoji_1f480, emoji_1f481, emoji_1f482, emoji_1f483;
		public static int emoji_1f484, emoji_1f485, emoji_1f486, emoji_1f487, emoji_1f488, emoji_1f489, emoji_1f48a, emoji_1f48b, emoji_1f48c, emoji_1f48d, emoji_1f48e, emoji_1f48f;
		public static int emoji_1f490, emoji_1f491, emoji_1f492, emoji_1f493, emoji_1f494, emoji_1f495, emoji_1f496, emoji_1f497, emoji_1f498, emoji_1f499, emoji_1f49a, emoji_1f49b;
		public static int emoji_1f49c, emoji_1f49d, emoji_1f49e, emoji_1f49f, emoji_1f4a0, emoji_1f4a1, emoji_1f4a2, emoji_1f4a3, emoji_1f4a4, emoji_1f4a5, emoji_1f4a6, emoji_1f4a7;
		public static int emoji_1f4a8, emoji_1f4a9, emoji_1f4aa, emoji_1f4ab, emoji_1f4ac, emoji_1f4ad, emoji_1f4ae, emoji_1f4af, emoji_1f4b0, emoji_1f4b1, emoji_1f4b2, emoji_1f4b3;
		public static int emoji_1f4b4, emoji_1f4b5, emoji_1f4b6, emoji_1f4b7, emoji_1f4b8, emoji_1f4b9, emoji_1f4ba, emoji_1f4bb, emoji_1f4bc, emoji_1f4bd, emoji_1f4be, emoji_1f4bf;
		public static int emoji_1f4c0, emoji_1f4c1, emoji_1f4c2, emoji_1f4c3, emoji_1f4c4, emoji_1f4c5, emoji_1f4c6, emoji_1f4c7, emoji_1f4c8, emoji_1f4c9, emoji_1f4ca, emoji_1f4cb;
		public static int emoji_1f4cc, emoji_1f4cd, emoji_1f4ce, emoji_1f4cf, emoji_1f4d0, emoji_1f4d1, emoji_1f4d2, emoji_1f4d3, emoji_1f4d4, emoji_1f4d5, emoji_1f4d6, emoji_1f4d7;
		public static int emoji_1f4d8, emoji_1f4d9, emoji_1f4da, emoji_1f4db, emoji_1f4dc, emoji_1f4dd, emoji_1f4de, emoji_1f4df, emoji_1f4e0, emoji_1f4e1, emoji_1f4e2, emoji_1f4e3;
		public static int emoji_1f4e4, emoji_1f4e5, emoji_1f4e6, emoji_1f4e7, emoji_1f4e8, emoji_1f4e9, emoji_1f4ea, emoji_1f4eb, emoji_1f4ec, emoji_1f4ed, emoji_1f4ee, emoji_1f4ef;
		public static int emoji_1f4f0, emoji_1f4f1, emoji_1f4f2, emoji_1f4f3, emoji_1f4f4, emoji_1f4f5, emoji_1f4f6, emoji_1f4f7, emoji_1f4f9, emoji_1f4fa, emoji_1f4fb, emoji_1f4fc;
		public static int emoji_1f500, emoji_1f501, emoji_1f502, emoji_1f503, emoji_1f504, emoji_1f505, emoji_1f506, emoji_1f507, emoji_1f508, emoji_1f509, emoji_1f50a, emoji_1f50b;
		public static int emoji_1f50c, emoji_1f50d, emoji_1f50e, emoji_1f50f, emoji_1f510, emoji_1f511, emoji_1f512, emoji_1f513, emoji_1f514, emoji_1f515, emoji_1f516, emoji_1f517;
		public static int emoji_1f518, emoji_1f519, emoji_1f51a, emoji_1f51b, emoji_1f51c, emoji_1f51d, emoji_1f51e, emoji_1f51f, emoji_1f520, emoji_1f521, emoji_1f522, emoji_1f523;
		public static int emoji_1f524, emoji_1f525, emoji_1f526, emoji_1f527, emoji_1f528, emoji_1f529, emoji_1f52a, emoji_1f52b, emoji_1f52c, emoji_1f52d, emoji_1f52e, emoji_1f52f;
		public static int emoji_1f530, emoji_1f531, emoji_1f532, emoji_1f533, emoji_1f534, emoji_1f535, emoji_1f536, emoji_1f537, emoji_1f538, emoji_1f539, emoji_1f53a, emoji_1f53b;
		public static int emoji_1f53c, emoji_1f53d, emoji_1f550, emoji_1f551, emoji_1f552, emoji_1f553, emoji_1f554, emoji_1f555, emoji_1f556, emoji_1f557, emoji_1f558, emoji_1f559;
		public static int emoji_1f55a, emoji_1f55b, emoji_1f55c, emoji_1f55d, emoji_1f55e, emoji_1f55f, emoji_1f560, emoji_1f561, emoji_1f562, emoji_1f563, emoji_1f564, emoji_1f565;
		public static int emoji_1f566, emoji_1f567, emoji_1f5fb, emoji_1f5fc, emoji_1f5fd, emoji_1f5fe, emoji_1f5ff, emoji_1f600, emoji_1f601, emoji_1f602, emoji_1f603, emoji_1f604;
		public static int emoji_1f605, emoji_1f606, emoji_1f607, emoji_1f608, emoji_1f609, emoji_1f60a, emoji_1f60b, emoji_1f60c, emoji_1f60d, emoji_1f60e, emoji_1f60f, emoji_1f610;
		public static int emoji_1f611, emoji_1f612, emoji_1f613, emoji_1f614, emoji_1f615, emoji_1f616, emoji_1f617, emoji_1f618, emoji_1f619, emoji_1f61a, emoji_1f61b, emoji_1f61c;
		public static int emoji_1f61d, emoji_1f61e, emoji_1f61f, emoji_1f620, emoji_1f621, emoji_1f622, emoji_1f623, emoji_1f624, emoji_1f625, emoji_1f626, emoji_1f627, emoji_1f628;
		public static int emoji_1f629, emoji_1f62a, emoji_1f62b, emoji_1f62c, emoji_1f62d, emoji_1f62e, emoji_1f62f, emoji_1f630, emoji_1f631, emoji_1f632, emoji_1f633, emoji_1f634;
		public static int emoji_1f635, emoji_1f636, emoji_1f637, emoji_1f638, emoji_1f639, emoji_1f63a, emoji_1f63b, emoji_1f63c, emoji_1f63d, emoji_1f63e, emoji_1f63f, emoji_1f640;
		public static int emoji_1f645, emoji_1f646, emoji_1f647, emoji_1f648, emoji_1f649, emoji_1f64a, emoji_1f64b, emoji_1f64c, emoji_1f64d, emoji_1f64e, emoji_1f64f, emoji_1f680;
		public static int emoji_1f681, emoji_1f682, emoji_1f683, emoji_1f684, emoji_1f685, emoji_1f686, emoji_1f687, emoji_1f688, emoji_1f689, emoji_1f68a, emoji_1f68b, emoji_1f68c;
		public static int emoji_1f68d, emoji_1f68e, emoji_1f68f, emoji_1f690, emoji_1f691, emoji_1f692, emoji_1f693, emoji_1f694, emoji_1f695, emoji_1f696, emoji_1f697, emoji_1f698;
		public static int emoji_1f699, emoji_1f69a, emoji_1f69b, emoji_1f69c, emoji_1f69d, emoji_1f69e, emoji_1f69f, emoji_1f6a0, emoji_1f6a1, emoji_1f6a2, emoji_1f6a3, emoji_1f6a4;
		public static int emoji_1f6a5, emoji_1f6a6, emoji_1f6a7, emoji_1f6a8, emoji_1f6a9, emoji_1f6aa, emoji_1f6ab, emoji_1f6ac, emoji_1f6ad, emoji_1f6ae, emoji_1f6af, emoji_1f6b0;
		public static int emoji_1f6b1, emoji_1f6b2, emoji_1f6b3, emoji_1f6b4, emoji_1f6b5, emoji_1f6b6, emoji_1f6b7, emoji_1f6b8, emoji_1f6b9, emoji_1f6ba, emoji_1f6bb, emoji_1f6bc;
		public static int emoji_1f6bd, emoji_1f6be, emoji_1f6bf, emoji_1f6c0, emoji_1f6c1, emoji_1f6c2, emoji_1f6c3, emoji_1f6c4, emoji_1f6c5, emoji_203c, emoji_2049, emoji_2122;
		public static int emoji_2139, emoji_2194, emoji_2195, emoji_2196, emoji_2197, emoji_2198, emoji_2199, emoji_21a9, emoji_21aa, emoji_231a, emoji_231b, emoji_23e9;
		public static int emoji_23ea, emoji_23eb, emoji_23ec, emoji_23f0, emoji_23f3, emoji_24c2, emoji_25aa, emoji_25ab, emoji_25b6, emoji_25c0, emoji_25fb, emoji_25fc;
		public static int emoji_25fd, emoji_25fe, emoji_2600, emoji_2601, emoji_260e, emoji_2611, emoji_2614, emoji_2615, emoji_261d, emoji_263a, emoji_2648, emoji_2649;
		public static int emoji_264a, emoji_264b, emoji_264c, emoji_264d, emoji_264e, emoji_264f, emoji_2650, emoji_2651, emoji_2652, emoji_2653, emoji_2660, emoji_2663;
		public static int emoji_2665, emoji_2666, emoji_2668, emoji_267b, emoji_267f, emoji_2693, emoji_26a0, emoji_26a1, emoji_26aa, emoji_26ab, emoji_26bd, emoji_26be;
		public static int emoji_26c4, emoji_26c5, emoji_26ce, emoji_26d4, emoji_26ea, emoji_26f2, emoji_26f3, emoji_26f5, emoji_26fa, emoji_26fd, emoji_2702, emoji_2705;
		public static int emoji_2708, emoji_2709, emoji_270a, emoji_270b, emoji_270c, emoji_270f, emoji_2712, emoji_2714, emoji_2716, emoji_2728, emoji_2733, emoji_2734;
		public static int emoji_2744, emoji_2747, emoji_274c, emoji_274e, emoji_2753, emoji_2754, emoji_2755, emoji_2757, emoji_2764, emoji_2795, emoji_2796, emoji_2797;
		public static int emoji_27a1, emoji_27b0, emoji_27bf, emoji_2934, emoji_2935, emoji_2b05, emoji_2b06, emoji_2b07, emoji_2b1b, emoji_2b1c, emoji_2b50, emoji_2b55;
		public static int emoji_3030, emoji_303d, emoji_3297, emoji_3299;
	}
}
