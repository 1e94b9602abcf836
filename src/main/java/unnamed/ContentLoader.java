package unnamed;

interface ContentLoader {
	void loadContent(int startIndex, ContentOwner owner);
}
