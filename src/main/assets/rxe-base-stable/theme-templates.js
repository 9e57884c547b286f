// Base theme templates: the full table of contents grouped by section, and the list of the articles
// on the visible pages. Links use the entity://<id> form the reader reads.
window.rxeTemplates = {
  "toc": function (entities) {
    var html = "", section = null;
    entities.forEach(function (e) {
      if (e.section !== section) {
        section = e.section;
        html += "<h2>" + section + "</h2>";
      }
      html += '<p><a href="entity://' + e.id + '">' + e.title + "</a>" +
        (e.creator ? "<br><small>" + e.creator + "</small>" : "") + "</p>";
    });
    return '<div class="natif-toc-background">' + html + "</div>";
  },
  "filtered-toc": function (entities) {
    return '<div class="filtered-toc">' + entities.map(function (e) {
      return '<p><a href="entity://' + e.id + '">' + e.title + "</a><br><small>" + (e.section || "") + "</small></p>";
    }).join("") + "</div>";
  }
};
