SÍ
NO
SÍ
NO
SALIR
REINICIAR
JUGAR
RÉCORDS
OPCIONES
AYUDA
MÁS JUEGOS
REANUDAR
MODO DE JUEGO
CAMPAÑA
SUPERVIVENCIA
ASALTO
MENÚ PRINCIPAL
Cargando...
SONIDO
VIBRACIÓN
IDIOMA
CÓMO JUGAR
HISTORIA
ACERCA DE
CONTINUAR
PARTIDA NUEVA
NIVEL
PRIMER CONTACTO
CRUCE DEL RÍO
TORMENTA DE ARENA
BOSQUE OSCURO
ASEDIO AL PUERTO
ROMPEHIELOS
EL DESFILADERO
INFIERNO VERDE
MONTE DE FUEGO
SEGUNDA OLEADA
LA CRECIDA
ESPEJISMO
BOSQUE EN LLAMAS
ATAQUE NOCTURNO
VENTISCA
DERRUMBE
SELVA PROFUNDA
LLUVIA DE CENIZA
BATALLA FINAL
Llanuras del norte
Delta del río
Desierto rojo
Bosque de pinos
Costa portuaria
Gran norte
Tierras altas
Cuenca selvática
Islas volcánicas
Llanuras del norte
Delta del río
Desierto rojo
Bosque de pinos
Costa portuaria
Gran norte
Tierras altas
Cuenca selvática
Islas volcánicas
El cráter
Naves alienígenas han aterrizado en las llanuras del norte. Primera misión, comandante: recorre la carretera, hazte con el manejo de tu tanque y acaba con todos los invasores. Sube y baja la mira con ARRIBA y ABAJO; el cañón principal dispara solo hacia el punto de mira. Muévete a izquierda y derecha para esquivar lo que te llueve encima, y vigila tu escudo: absorbe los impactos antes que el blindaje. Cuando el cielo esté demasiado lleno, lanza un misil nuclear para despejar la pantalla, pero solo tienes unos pocos. Entre misiones, gasta tus puntos de mejora en el arsenal. Al final de la carretera te recogerán. Buena suerte, comandante.
Los invasores controlan los puentes del delta. Rompe sus líneas y mantén abierto el paso para los refugiados que huyen al sur.
Una tormenta de arena oculta una gran fuerza enemiga que cruza el desierto rojo. Apunta con calma: atacarán por aire y por tierra.
Se han visto luces extrañas entre los pinos. Exploradores alienígenas usan el bosque como escondite. Hazlos salir antes de que avisen a la nave nodriza.
Los alienígenas bloquean el puerto y han cortado todo suministro. Recorre la carretera de la costa y rompe el asedio.
En lo más profundo del gran norte, los invasores construyen una fortaleza de hielo. No te detengas por el frío y destruye sus defensas antes de que la terminen.
La única carretera de las tierras altas cruza un desfiladero estrecho. Naves de combate alienígenas dominan el cielo. Ábrete paso hasta la cima.
Calor, lluvia y colmenas alienígenas: la cuenca selvática es un infierno verde. Abre camino entre las colmenas y mantén tu escudo cargado.
Los invasores extraen energía de un volcán activo. Cruza las islas, detén su operación y sal de allí antes de la erupción.
Los alienígenas han vuelto a las llanuras del norte, y esta vez con todas sus fuerzas. Demuéstrales que estas llanuras siguen siendo nuestras.
Los invasores han abierto las compuertas para inundar el delta. Corre por los diques y destruye todo lo que se cruce en tu camino.
Nuestros exploradores ven columnas enemigas en el desierto que luego desaparecen como un espejismo. El enemigo usa tecnología de camuflaje. Confía en tu instinto y sigue disparando.
El bosque de pinos arde y los alienígenas avanzan ocultos por el humo. Atraviesa las llamas y detenlos.
Al amparo de la noche, los alienígenas vuelven a atacar el puerto. Golpea rápido y fuerte: la ciudad cuenta contigo.
Una ventisca azota el gran norte. Apenas ves la carretera, pero los alienígenas sí te ven a ti. Mantente alerta.
Los invasores vuelan las laderas para sepultar las carreteras de montaña. Sigue avanzando, vigila las laderas y despeja el camino.
Las colmenas alienígenas se han extendido bajo el techo de la selva. Entra, destrúyelas y vuelve con vida.
La ceniza cae como nieve sobre las islas volcánicas. Los invasores se reúnen para una última ofensiva. Detenlos aquí.
Ha llegado la hora, comandante. La invasión empezó en este cráter y la nave nodriza te espera en su centro. Destrúyela y la guerra habrá terminado. Buena suerte.
Un juego de disparos de tanques con scroll lateral. Conduce, apunta y rechaza la invasión alienígena en diecinueve regiones.
Gráficos y sonidos provisionales. ¡Gracias por jugar!
¿Ya te vas? Los invasores no te van a esperar.
¿Salir ahora? Tu tanque te echará de menos.
¿Abandonas ya el campo de batalla, soldado?
La invasión aún no ha terminado. ¿Salir de todos modos?
¿Seguro? Todavía quedan alienígenas ahí fuera.
¿Retirada? Al cuartel general no le va a gustar.
¿De verdad quieres salir del juego?
Tienes una campaña guardada en el nivel
. ¿Quieres continuarla o empezar una partida nueva?
CONSEJOS
BORRAR DATOS
-
-
¿Volver al menú principal? Perderás tu progreso en este nivel.
¿Volver al menú principal?
¿Empezar de nuevo? Perderás el intento actual.
BORRAR DATOS
¿Borrar todos los récords, el progreso de la campaña y los modos desbloqueados? No se puede deshacer.
-
-
-
-
-
-
-
-
-
-
-
-
-
-
-
-
El modo Supervivencia está bloqueado. Completa el nivel 3 de la campaña para desbloquearlo.
¡Modo Supervivencia desbloqueado! Lo encontrarás en el menú Jugar: resiste todo lo que puedas ante oleadas infinitas de alienígenas.
El modo Asalto está bloqueado. Completa el nivel 9 de la campaña para desbloquearlo.
¡Modo Asalto desbloqueado! Lo encontrarás en el menú Jugar: recorre todas las regiones una tras otra.
No se pudo abrir la página. Inténtalo de nuevo más tarde.
ERROR
ACEPTAR
SONIDO
¿Quieres jugar con sonido?|Tecla izquierda: sí|Tecla derecha: no
BLOQUEADO
¡DESBLOQUEADO!
¿ESTÁS SEGURO?
PARTIDA GUARDADA
MODO HISTORIA
SUPERVIVENCIA
ASALTO
Puntos de mejora:
PAUSA
¡SOBREVIVE!
Llegaron sin avisar. Enormes naves alienígenas aparecieron sobre diecinueve regiones del mundo y lanzaron sus máquinas de guerra sobre nuestras ciudades, carreteras y campos. En pocas horas, los ejércitos quedaron dispersos.||Solo un tanque prototipo sobrevivió al primer ataque: el tuyo. Su cañón apunta y dispara solo, su escudo aguanta los golpes y lleva unos cuantos misiles nucleares para los peores momentos.||Viaja de región en región, rompe la invasión y encuentra el lugar donde todo empezó. El mundo cuenta contigo, comandante.
ARSENAL
Aún tienes puntos de mejora. Gástalos todos antes de salir al combate.
RANGO
Soldado
Soldado de primera
Cabo
Cabo primero
Sargento
Sargento|primero
Brigada
Subteniente
Alférez
Teniente
Capitán
Comandante
Teniente|coronel
Coronel
General de brigada
General de división
Teniente|general
General de ejército
Mariscal de campo
ENGLISH
FRANCAIS
DEUTSCH
ITALIANO
ESPAÑOL
PUNTOS
NIVEL
RANGO
TIEMPO
BAJAS
-
¡VICTORIA!
PUNTOS
BAJAS
DESTRUIDOS
PREMIO
-
FIN DEL JUEGO
BONUS
JUGAR DE NUEVO
TIEMPO
MEJOR TIEMPO
¡NUEVO RÉCORD!
CONSEJO
-
-
-
-
-
-
-
-
-
-
-
-
-
-
-
-
-
-
-
-
-
-
-
-
-
-
-
-
-
-
-
-
-
-
-
-
-
-
-
-
-
-
-
-
-
-
-
-
-
¡NUEVE REGIONES LIBERADAS!||Los invasores retroceden, pero las noticias del frente son sombrías. Los alienígenas se han reagrupado y han vuelto en mayor número a cada región que liberaste.||Su rastro lleva a un enorme cráter donde ha aterrizado su nave nodriza. El arsenal tiene nuevas mejoras para ti.||En marcha, comandante. Las batallas más duras están por llegar.
MISILES TELEDIRIGIDOS: lanzadores en órbita disparan misiles que persiguen al alienígena más cercano. Cada nivel aumenta la cadencia.
CAÑONES ANTIAÉREOS: cañones de tiro rápido que llenan el cielo de metralla y destrozan a los enemigos voladores.
ESCUDO: un escudo de energía que absorbe los impactos antes de que el blindaje sufra daños. Cada nivel lo hace más fuerte.
LÁSERES: un rayo que atraviesa a varios alienígenas de una vez.
LANZACOHETES: ráfagas de cohetes sin guía que golpean con fuerza los objetivos en tierra.
DESCARGA ESTÁTICA: descargas eléctricas que saltan del tanque a los enemigos cercanos.
CÓMO JUGAR||Conduce tu tanque por cada región y destruye a los invasores alienígenas antes de que ellos te destruyan a ti.||CONTROLES|IZQUIERDA / DERECHA: conducir|ARRIBA / ABAJO: apuntar|El cañón principal dispara solo hacia el punto de mira.|FUEGO o 5: lanzar un misil nuclear|Tecla derecha: pausa||MISILES NUCLEARES|Un misil nuclear destruye a todos los alienígenas de la pantalla. Tienes pocos: el contador muestra cuántos te quedan. Contra un jefe, solo funciona mientras está expuesto.||ESCUDO Y BLINDAJE|El escudo absorbe primero los impactos; cuando se agota, el blindaje recibe el daño. Si el blindaje queda destruido, la partida termina.||ARSENAL|Por cada nivel completado ganas un punto de mejora. Elige un arma con las flechas y pulsa FUEGO o 5 para mejorarla. En el nivel máximo, al pulsar de nuevo recuperas sus puntos. Pulsa la tecla izquierda para seguir cuando hayas gastado todos los puntos.||MODOS DE JUEGO|Campaña: diecinueve niveles por todo el mundo.|Supervivencia: oleadas infinitas, resiste todo lo que puedas. Se desbloquea tras el nivel 3.|Asalto: todas las regiones seguidas. Se desbloquea tras el nivel 9.
#|¡ENHORABUENA!|La invasión ha sido detenida.||#|DISEÑO DEL JUEGO|El equipo de desarrollo||#|PROGRAMACIÓN|El equipo de desarrollo||#|GRÁFICOS|Gráficos provisionales||#|SONIDO Y MÚSICA|Sonidos mudos provisionales||#|PRUEBAS|El equipo de pruebas||#|AGRADECIMIENTOS|A todos los jugadores||#|¡GRACIAS POR JUGAR!
-
-
-
Una partida nueva sobrescribirá tu campaña guardada. ¿Empezar de todos modos?
¡Bienvenido, comandante!|IZQUIERDA / DERECHA: conducir|ARRIBA / ABAJO: apuntar|El cañón dispara solo.|FUEGO o 5: misil nuclear|Tecla derecha: pausa
¡Un jefe! Tus misiles nucleares solo le hacen daño mientras está expuesto. Espera el momento justo.
¡Misil nuclear lanzado! Tienes pocos: el contador muestra cuántos te quedan.
